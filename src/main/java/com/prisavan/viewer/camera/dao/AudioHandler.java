/*
 * Plays a camera's live audio and records the microphone to send back to it, using three worker
 * threads tied together by shared flags and a RingBuffer. A buffer thread pulls decoded PCM from
 * Media into the ring buffer, and a play thread drains it into an AudioTrack. With echo
 * cancellation there is no play thread: the record thread plays audio itself, so each recorded
 * frame can be handed to AudioSender with the frame played just before it. Calls go constructor,
 * initWorkMode, startAudioWorking, then releaseAudio. The isPlayAudio and isRecordAudio flags
 * pause and resume without stopping any thread.
 */
package com.prisavan.viewer.camera.dao;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Handler;
import android.util.Log;

import com.taltavik.rvs.viewer.Media;
import com.taltavik.rvs.viewer.bean.MediaDataDesc;
import com.taltavik.rvs.viewer.codec.AudioType;

@SuppressLint("InlinedApi")
public class AudioHandler {
    private static final String TAG = "AudioHandler";
    /**
     * Recording rate in Hz. It is also declared to Media as the return-stream rate, so both uses
     * must stay equal.
     */
    private static final int AUDIORECORDSAMPLERATE = 8000;

    private int audioSource = MediaRecorder.AudioSource.MIC;
    private int channelConfig = AudioFormat.CHANNEL_OUT_MONO;
    private int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    private int audioPlaySampleRate = 0;
    private Media media;
    private long liveStreamId;
    private long decoderId;
    private String cid;
    private long revStreamId;
    /**
     * Written by the buffer thread and read by whichever thread plays audio; created in
     * initWorkMode.
     */
    private RingBuffer buffer;
    private Handler handler;
    private boolean isPlayAudio;
    private boolean isRecordAudio;
    private boolean enableAEC;
    private Thread recordThread;
    private Thread playThread;
    private Thread bufferThread;
    /**
     * Loop condition for the buffer and play threads only; the record thread ignores it and stops
     * on interruption or an exception.
     */
    private boolean playThreadAlive;
    private AudioSender audioSender;//audio sender for AEC
    /**
     * Samples per recorded frame, and per AEC playback write; set in initWorkMode.
     */
    private int framesize;
    private int audioChannel;

    public AudioHandler(int sampleRate, int channels, int bitwidth, long streamId, long decoderID,
                        Media media, Handler handler, String deviceID) {
        // A rate of 0 is kept as is and replaced by 44100 when the track is created.
        audioPlaySampleRate = sampleRate;
        this.handler = handler;
        this.media = media;
        liveStreamId = streamId;
        decoderId = decoderID;
        cid = deviceID;
        // Channel counts other than 1 or 2, and bit widths other than 16 or 8, keep the mono
        // 16-bit defaults.
        if (channels == 1)//mono
            channelConfig = AudioFormat.CHANNEL_OUT_MONO;
        else if (channels == 2)//dual
            channelConfig = AudioFormat.CHANNEL_OUT_STEREO;

        if (bitwidth == 16)//16bit
            audioFormat = AudioFormat.ENCODING_PCM_16BIT;
        else if (bitwidth == 8)//8bit
            audioFormat = AudioFormat.ENCODING_PCM_8BIT;

        // Read here because AudioSender needs the write channel when AEC is enabled.
        audioChannel = media.getAudioWriteChannel();
        // Declares the return stream as mono 16-bit PCM at 8000 Hz, matching the recorder built in
        // creatAudioRecord.
        media.setRevAudioStreamProperty(new MediaDataDesc(AudioType.PCM16, AUDIORECORDSAMPLERATE,
                1, 16));
    }

    /***************************************************************
     * 函数名: initWorkMode
     * 用途:  初始化音频工作模式
     * @params:boolean isPlayAudio,boolean isRecordAudio,boolean enableAEC
     *
     * 语义/算法:监听本地音频输出和Media音频输出
     * @return void
     ***************************************************************/
    public void initWorkMode(boolean isPlayAudio, boolean isRecordAudio, boolean enableAEC) {
        // Must run before startAudioWorking, because the buffer and framesize the threads rely on
        // are created here.
        this.isPlayAudio = isPlayAudio;
        this.isRecordAudio = isRecordAudio;
        this.enableAEC = enableAEC;
        if (media != null) {
            // cid must parse as a long, or Long.valueOf throws NumberFormatException.
            revStreamId = media.startRevAudioStream(Long.valueOf(cid));
        }
        // 320 samples at 8000 Hz make a 40 ms frame for the echo canceler. Without AEC, each read
        // is 1024 samples, which is 128 ms.
        if (enableAEC) {
            framesize = 320;
            audioSender = new AudioSender(audioChannel, AUDIORECORDSAMPLERATE, framesize);
            audioSender.working();
        } else {
            framesize = 1024;
        }

        buffer = new RingBuffer(10240, framesize);
    }

    private AudioRecord creatAudioRecord() {
        AudioRecord audioRecord;
        int min_buf_size, bufferSizeInBytes;
        try {
            min_buf_size = AudioRecord.getMinBufferSize(AUDIORECORDSAMPLERATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);

            // Rounds the minimum size up to a multiple of 4096 bytes: 1280 becomes (0 + 1) * 4096
            // = 4096, while 8192 stays 8192. The error code is passed on unchanged, and any
            // exception from the constructor yields null below.
            if (min_buf_size != AudioRecord.ERROR_BAD_VALUE) {
                if (min_buf_size % (4 * 1024) != 0) {
                    bufferSizeInBytes = (min_buf_size / (4 * 1024) + 1) * (4 * 1024);
                } else
                    bufferSizeInBytes = min_buf_size;
            } else {
                bufferSizeInBytes = min_buf_size;
            }

            audioRecord = new AudioRecord(audioSource, AUDIORECORDSAMPLERATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSizeInBytes);

            // Callers get either an initialized recorder or null, never a half-built one.
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                audioRecord = null;
            }
        } catch (Exception e) {
            audioRecord = null;
        }
        return audioRecord;
    }

    private AudioTrack createTracker() {
        AudioTrack audioPlay;
        int minBufferSize;
        try {
            // The fallback is written back into the field, so later tracks also use 44100 Hz.
            if (audioPlaySampleRate == 0)
                audioPlaySampleRate = 44100;

            minBufferSize = AudioTrack.getMinBufferSize(audioPlaySampleRate, channelConfig,
                    audioFormat);

            audioPlay = new AudioTrack(AudioManager.STREAM_MUSIC, audioPlaySampleRate,
                    channelConfig, audioFormat, minBufferSize, AudioTrack.MODE_STREAM);

            // As with the recorder, a track that failed to initialize is returned as null.
            if (audioPlay.getState() != AudioTrack.STATE_INITIALIZED) {
                audioPlay = null;
            }
        } catch (Exception e) {
            audioPlay = null;
        }
        return audioPlay;
    }

    /***************************************************************
     * 函数名:  releaseAudio
     * 用途:  释放音频
     * @params:
     * 语义/算法:
     * @return void
     ***************************************************************/
    public void releaseAudio() {
        // The record thread loops until it is interrupted, so the interrupt is what ends it.
        if (recordThread != null && recordThread.isAlive()) {
            recordThread.interrupt();
            recordThread = null;
        }
        // Clearing this ends the buffer and play loops even when the interrupt arrives outside a
        // sleep.
        playThreadAlive = false;
        if (playThread != null) {
            playThread.interrupt();
            playThread = null;
        }

        if (bufferThread != null) {
            bufferThread.interrupt();
            bufferThread = null;
        }

        // Closes the return stream opened in initWorkMode.
        if (media != null) {
            media.stopRevAudioStream(revStreamId);
        }
        try {
            // Blocks the caller for 50 ms after signalling the threads; an interrupt during the
            // wait is only logged.
            Thread.sleep(50);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * 开始播放音频
     */
    public void resumeAudioPlay() {
        isPlayAudio = true;
    }


    /**
     * 暂停播放音频
     */
    public void pauseAudioPlay() {
        isPlayAudio = false;
    }

    /**
     * 开始本地录音音频
     */
    public void resumeAudioRecord() {
        isRecordAudio = true;
    }

    /**
     * 暂停本地录音音频
     */
    public void pauseAudioRecord() {
        isRecordAudio = false;
        // -2 marks that recording has paused. Level messages from the record thread are always 0
        // or higher, so the values cannot collide.
        handler.sendEmptyMessage(-2);
    }

    /***************************************************************
     * 函数名:  startAudioWorking
     * 用途:  开始音频工作  监听声音源，播放声音，录制声音
     * @params:
     * 语义/算法:
     * @return void
     ***************************************************************/
    public void startAudioWorking() {
        // Each thread starts only when its field is null, so repeated calls do not start
        // duplicates. After releaseAudio has nulled the fields, new threads start.
        playThreadAlive = true;
        if (bufferThread == null) {
            bufferThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Scratch array for one decoded chunk; readSize tells how many of its 2048
                    // samples are valid.
                    short[] audiodata = new short[2048];
                    try {
                        while (playThreadAlive) {
                            int readSize = media.getAudioDecodedData(liveStreamId, decoderId,
                                    audiodata);
                            // When no decoded data is ready, the thread sleeps 10 ms instead of
                            // spinning.
                            if (readSize > 0) {
                                buffer.putAll(audiodata, readSize);
                            } else {
                                Thread.sleep(10);
                            }
                        }
                    } catch (Exception e) {
                        Log.e(TAG, e.toString());
                    } finally {
                        Log.e(TAG, "stop buffer thread");
                    }
                }
            });
            bufferThread.start();
        }

        // With AEC the record thread plays the audio, so no play thread is started.
        if (!enableAEC && playThread == null) {
            playThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // If no track can be made, the thread logs and exits and playback stays
                    // silent.
                    AudioTrack audioPlay = createTracker();
                    if (audioPlay == null) {
                        Log.e(TAG, "create audio play return null");
                    } else {
                        try {
                            while (playThreadAlive) {
                                if (isPlayAudio) {
                                    // Called on every pass so a paused track restarts once
                                    // isPlayAudio is set again.
                                    audioPlay.play();
                                    short[] data = buffer.takeAll();
                                    if (data != null) {
                                        audioPlay.write(data, 0, data.length);
                                    }
                                } else {
                                    // Flushing on pause discards queued samples, so stale audio is
                                    // not heard on resume.
                                    if (audioPlay.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                                        audioPlay.pause();
                                        audioPlay.flush();
                                        Log.d(TAG, "pause audio play");
                                    }
                                    Thread.sleep(10);
                                }
                            }
                        } catch (Exception e) {
                            Log.e(TAG, e.toString());
                        } finally {
                            // Playback then stays off until resumeAudioPlay or initWorkMode sets
                            // the flag again.
                            isPlayAudio = false;
                            audioPlay.release();
                            Log.e(TAG, "release audio play");
                        }
                    }
                }
            });
            playThread.start();
        }

        if (recordThread == null) {
            recordThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    AudioRecord audioRecord = creatAudioRecord();
                    if (audioRecord == null)
                        Log.e(TAG, "create audio record return null");
                    else {
                        // With AEC this thread owns the playback track, so each pass records one
                        // frame and then plays one.
                        AudioTrack audioPlay = null;
                        if (enableAEC)
                            audioPlay = createTracker();
                        try {
                            // data holds the playback chunk taken at the end of the previous pass
                            // and is paired with the next recorded frame; it is null until
                            // something has been played.
                            short[] data = null, audiodata = new short[framesize];
                            while (true) {
                                if (isRecordAudio) {
                                    // Started on every pass so recording resumes after a pause
                                    // stopped it.
                                    audioRecord.startRecording();
                                    int readsize = audioRecord.read(audiodata, 0, audiodata.length);
                                    if (readsize > 0) {
                                        // The level is 10 * log10 of the mean squared sample. A
                                        // constant amplitude of 100 gives a mean of 10000 and a
                                        // level of 40. Silence gives log10(0) = -Infinity, which
                                        // casts to Integer.MIN_VALUE and is not sent. A short
                                        // squared always fits in an int.
                                        long sumOfSquares = 0;
                                        for (int i = 0; i < readsize; i++) {
                                            sumOfSquares += (audiodata[i] * audiodata[i]);
                                        }
                                        double mean = (double) sumOfSquares / readsize;
                                        int soundPorgress = (int) (10.0 * Math.log10(mean));
                                        if (soundPorgress >= 0)
                                            handler.sendEmptyMessage(soundPorgress);

                                        // Only full frames go to the echo canceler, because
                                        // AudioSender copies exactly framesize samples from each
                                        // array. Without AEC, the raw samples go straight to the
                                        // return stream.
                                        if (enableAEC) {
                                            if (readsize == framesize)
                                                audioSender.putPcmData(audiodata, data);
                                        } else
                                            media.writeRevAudioStreamData(audiodata, readsize);

                                    }
                                } else {
                                    // Pausing stops the recorder while the loop keeps polling the
                                    // flag.
                                    if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                                        audioRecord.stop();
                                    }
                                }

                                // The chunk taken here is also kept in data for the next recorded
                                // frame.
                                if (enableAEC && audioPlay != null) {
                                    if (isPlayAudio) {
                                        audioPlay.play();
                                        data = buffer.takeAll();
                                        if (data != null)
                                            audioPlay.write(data, 0, framesize);
                                    } else {
                                        // A null data tells AudioSender that the next recorded
                                        // frame had no playback to cancel.
                                        data = null;
                                        if (audioPlay.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                                            audioPlay.pause();
                                            audioPlay.flush();
                                            Log.d(TAG, "pause audio play");
                                        }
                                    }
                                }

                                // This sleep is the loop's interruption point: an interrupt from
                                // releaseAudio raises InterruptedException here and ends the loop.
                                Thread.sleep(1);
                            }
                        } catch (InterruptedException e) {
                            Log.e(TAG, e.toString());
                        } catch (NullPointerException e) {
                            Log.e(TAG, e.toString());
                        } catch (RuntimeException e) {
                            Log.e(TAG, e.toString());
                        } finally {
                            // audioSender is nulled here, so with AEC initWorkMode must run again
                            // before another start.
                            isRecordAudio = false;
                            if (audioRecord != null) {
                                audioRecord.release();
                            }

                            if (audioPlay != null) {
                                audioPlay.release();
                            }

                            if (audioSender != null) {
                                audioSender.stop();
                                audioSender = null;
                            }

                            Log.e(TAG, "release audio record");
                        }
                    }
                }
            });
            recordThread.start();
        }
    }
}
