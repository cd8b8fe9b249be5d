/*
 * Feeds recorded microphone frames, each optionally paired with the frame played at the same time,
 * to a Speex echo canceler on a worker thread of its own. putPcmData packs each pair into one
 * array and queues it. The worker started by working unpacks each array and passes record, play
 * and the audio channel to writeAudioData. stop interrupts the worker, which then destroys the
 * canceler. Frames are consumed only after working has been called.
 */
package com.prisavan.viewer.camera.dao;

import android.util.Log;

import com.common.audio.SpeexEchoCanceler;

import java.util.concurrent.ArrayBlockingQueue;

public class AudioSender {
	protected static final String TAG = "AudioSender";
	private ArrayBlockingQueue<short[]> pcmDataQueue;
	private int audioChannel;
	private SpeexEchoCanceler speexEchoCanceler;
	private Thread workThread;
	private int framesize;

	public AudioSender(int audioChannel, int sampleRate ,int frame) {
        pcmDataQueue = new ArrayBlockingQueue<short[]>(10);
        this.audioChannel = audioChannel;
        framesize = frame;
        speexEchoCanceler = new SpeexEchoCanceler();
        // The third init argument is ten frames, which is 3200 for a 320-sample frame.
        speexEchoCanceler.init(sampleRate, frame, frame * 10);
    }

    public void putPcmData(short[] record, short[] play) {
        short[] pcmData;
        // The array length encodes the case: framesize samples means record only, and 2 *
        // framesize means record followed by play. Both inputs must hold at least framesize
        // samples.
        if (play == null) {
            pcmData = new short[framesize];
            System.arraycopy(record, 0, pcmData, 0, framesize);
        } else {
            pcmData = new short[framesize * 2];
            System.arraycopy(record, 0, pcmData, 0, framesize);
            System.arraycopy(play, 0, pcmData, framesize, framesize);
        }
        // offer drops the frame without blocking once 10 are queued, so the caller never waits
        // here.
        pcmDataQueue.offer(pcmData);
    }

    public void working(){
        workThread = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // Scratch arrays, reused for every frame, that receive the two halves of a
                    // packed pair.
                    short[] pcmData, record = new short[framesize],play = new short[framesize];
                    while (!Thread.currentThread().isInterrupted()) {
                        pcmData = pcmDataQueue.take();
                        if(pcmData.length == framesize){
                            speexEchoCanceler.writeAudioData(pcmData, null, audioChannel);
                        }else{
                            System.arraycopy(pcmData, 0, record, 0, framesize);
                            System.arraycopy(pcmData, framesize, play, 0, framesize);
                            speexEchoCanceler.writeAudioData(record, play, audioChannel);
                        }
                    }
                } catch (InterruptedException e) {
                    Log.e(TAG, "send audio thread interrupted");
                } finally{
                    Log.e(TAG, "send audio thread exit");

                    // Destroyed on the worker thread itself, once its loop has ended.
                    if(speexEchoCanceler != null){
                        speexEchoCanceler.destroy();
                        speexEchoCanceler = null;
                    }
                }
            }
        },TAG);
        workThread.start();
    }

    public void stop(){
        if(workThread != null){
            workThread.interrupt();
            workThread = null;
        }
    }
}
