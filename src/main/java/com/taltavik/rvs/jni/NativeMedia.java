/*
 * Holds one shared set of native media calls: record-directory requests and reads, YUV and PCM
 * frame reads, and opening, writing and closing video and audio writer channels. It also offers a
 * hook: onGetVideoData forwards a channel id to whatever callback setCallback last stored and
 * returns its bytes, or null when none is set.
 */
package com.taltavik.rvs.jni;

public class NativeMedia {
    public interface AutoPutVideodataforCbmd{
        public byte[] onGetYUVData(int channelId);
    }

    /**
     * Null until setCallback runs; while null, onGetVideoData returns null for every channel.
     */
    private AutoPutVideodataforCbmd callback;

    public void setCallback(
            AutoPutVideodataforCbmd callback) {
        this.callback = callback;
    }

    private static NativeMedia instance;

	private NativeMedia() {
	}

	/**
	 * Lazily builds the instance on first call; later calls return that same object, so the stored
	 * callback is shared by every user.
	 */
	public static NativeMedia getInstance() {
		if (instance == null) {
			instance = new NativeMedia();
		}
		return instance;
	}

    /**
     * Called from native code to fetch YUV data for the given channel.
     */
    byte[] onGetVideoData(int channelId) {
        return callback != null ? callback.onGetYUVData(channelId) : null;
    }

	public native int init();
	public native int destroy();
	public native int adjustDecodeFrameSampleRate(long monitorHandle,int frameCountPerSeconds);

	/**
	 * Command returns this long to its caller as is; the directory names themselves are read later
	 * with getRecordDirectoryArray.
	 */
	public native long requestRecordDirectory(long sessionId, int requestId,int page, int numPerPage, int fileType);

	/**
	 * Command calls this from its message 150 handling, with the handle from key 201 and the count
	 * from key 206.
	 */
	public native String [] getRecordDirectoryArray(long streamDBResultHandle, int count);

    public native int getYUVFrame(long hStream,long hFile,long pos,byte[] yData,byte[] uData,byte[] vData,int[] configData);

    public native int getPcmFrame(long hStream,long hFile,long pos,byte[] data);
    public native int getPcmFrame2(long hStream,long hFile,long pos,short[] data);

    public native int videoOpenWritenChannel(int channelId, int width, int height, int recordAudio, int bitpreplxe);
    public native int videoCloseWritenChannel(int channelId);
    public native int videoWriteData(int channelId, byte[] yuvData);

    public native int audioOpenWritenChannel(int channelId,int channel, int samplerate, int channelCount, int bitWidth);
    public native int audioCloseWritenChannel(int channelId);
    public native int audioWriteData(long hStream,int channelId, short[] buffer, int n);
	
}
