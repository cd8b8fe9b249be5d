/*
 * Wraps a native Speex-based echo canceller. init loads the "speex" and "echo" native libraries
 * the first time it runs, then opens the canceller with a sample rate, frame size and tail length.
 * Every other method passes its arrays or arguments straight to a static native call. Because
 * those natives are static, any canceller state lives in native code and is shared by all
 * instances, and init must come before the other calls.
 */
package com.common.audio;

/**
 * 回声消除接口 Speex
 *
 */
public class SpeexEchoCanceler {

	/**
	 * Set to true only after both libraries load, so if a load throws, the next init tries again.
	 */
	private static boolean loadso = false;

	private static void loadso() {
		System.loadLibrary("speex");
		System.loadLibrary("echo");
	}

	public void init(int sampleRate, int frameSizeInSamples, int tailLengthInSamples) {
		if (!loadso) {
			loadso();
			loadso = true;
		}
		open(sampleRate, frameSizeInSamples, tailLengthInSamples);
	}

	public void processEcho(short[] input_frame, short[] echo_frame, short[] out_frame) {
		process(input_frame, echo_frame, out_frame);
	}

	public void writeAudioData(short[] input_frame, short[] echo_frame, int channelId) {
		writePcmData(input_frame, echo_frame, channelId);
	}

	public void restart() {
		reset();
	}

	public void destroy() {
		close();
	}
	private static native void open(int sampleRate, int frameSizeInSamples, int tailLengthInSamples);
	
	private static native void process(short[] input_frame, short[] echo_frame, short[] out_frame);

	private static native void close();

	private static native void reset();

	private static native void writePcmData(short[] input_frame, short[] echo_frame, int channelId);
	
	
}
