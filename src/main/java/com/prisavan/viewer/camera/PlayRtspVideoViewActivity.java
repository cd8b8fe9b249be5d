/*
 * Plays one recording from a camera's SD card. onCreate opens the record stream and attaches a GL
 * renderer. When Media reports the stream CREATED, a worker thread polls for its description, and
 * the handler then builds the decoder, hands it to the renderer, starts audio and starts a
 * one-second clock. The clock, pause and seek all move the shown time through showPlayed.
 * onDestroy stops messages and then frees the renderer, audio, decoder and stream, in that order.
 */
package com.prisavan.viewer.camera;

import java.util.Locale;

import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.prisavan.viewer.camera.dao.AudioHandler;
import com.prisavan.viewer.camera.dao.MyRenderer;
import com.prisavan.viewer.camera.monitor.R;
import com.taltavik.rvs.viewer.Media;
import com.taltavik.rvs.viewer.Viewer;
import com.taltavik.rvs.viewer.bean.MediaDataDesc;
import com.taltavik.rvs.viewer.callback.MediaStreamStateCallback;
import com.taltavik.rvs.viewer.constant.MediaStreamState;

/**
 * Plays one recording from a camera's SD card (extras avsCid, filename, videodate, filetime in
 * milliseconds, recordType), with pause and seek.
 */
public class PlayRtspVideoViewActivity extends BasicActivity implements MediaStreamStateCallback,
		SeekBar.OnSeekBarChangeListener {
	/**
	 * These are the handler's own message kinds. 8001 comes from MyRenderer's first frame.
	 */
	private static final int MSG_DESC = 1;
	private static final int MSG_TICK = 2;

	private Media media;
	private MyRenderer renderer;
	private AudioHandler audioHandler;
	/**
	 * The camera id as a decimal string. Long.valueOf parses it when the stream opens.
	 */
	private String cid;
	/**
	 * Returned by openRecordStream, and state callbacks for any other handle are ignored.
	 */
	private long streamHandle;
	/**
	 * Stays 0 until MSG_DESC creates the decoder. onDestroy frees it only when it is non-zero.
	 */
	private long decoderId;
	/**
	 * Whole seconds, also used as the seek bar's maximum, so one bar step is one second.
	 */
	private int durationSec;
	/**
	 * The seconds shown as played. The clock advances it and seeks set it.
	 */
	private int playedSec;
	private boolean paused;
	private ImageView pauseView;
	private SeekBar seekBar;
	private TextView playTime;

	/**
	 * Created on the UI thread, so every message runs there, even when sent from the poll thread
	 * or the GL thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_DESC) {
				MediaDataDesc desc = (MediaDataDesc) msg.obj;
				// The decoder is built from the audio type and sample rate. The renderer starts
				// pulling frames only after setStreamDecoder gives it the decoder.
				decoderId = media.initAVDecoder(desc.getAudioType(), desc.getSampRate());
				renderer.setStreamDecoder(decoderId, desc.getVideoWidth(), desc.getVideoHeight());
				// Audio works on the same stream handle and decoder as the picture.
				audioHandler = new AudioHandler(desc.getSampRate(), desc.getChannel(), desc.getDepth(),
						streamHandle, decoderId, media, this, cid);
				audioHandler.initWorkMode(true, false, false);
				audioHandler.startAudioWorking();
				// The clock starts only after the description arrives, so the time stays at 00:00
				// while waiting.
				sendEmptyMessageDelayed(MSG_TICK, 1000);
			} else if (msg.what == MSG_TICK) {
				// For example, in a 90-second clip at 89, the next tick shows 90 and later ticks
				// change nothing. While paused, ticks keep coming but leave the time alone.
				if (!paused && playedSec < durationSec) {
					showPlayed(playedSec + 1);
				}
				// Re-posts itself each second until onDestroy removes all messages.
				sendEmptyMessageDelayed(MSG_TICK, 1000);
			} else if (msg.what == 8001) {
				findViewById(R.id.live_video_wait_icon).setVisibility(View.GONE);
				findViewById(R.id.live_video_waiting_txt).setVisibility(View.GONE);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_play_rtsp_video_view);
		cid = getIntent().getStringExtra("avsCid");
		// filetime is in milliseconds, and integer division drops the rest. For example, 61500
		// gives 61.
		durationSec = getIntent().getIntExtra("filetime", 0) / 1000;
		((TextView) findViewById(R.id.video_title)).setText(getIntent().getStringExtra("videodate"));
		((TextView) findViewById(R.id.total_time)).setText(format(durationSec));
		playTime = (TextView) findViewById(R.id.play_time);
		seekBar = (SeekBar) findViewById(R.id.video_seek);
		seekBar.setMax(durationSec);
		seekBar.setOnSeekBarChangeListener(this);
		pauseView = (ImageView) findViewById(R.id.pause);
		pauseView.setOnClickListener(this);
		// Shows 00:00 on the bar and label before any data arrives.
		showPlayed(0);

		media = Viewer.getViewer().getMedia();
		media.setMediaStreamStateCallback(this);
		// Long.valueOf throws NumberFormatException when avsCid is missing or not a number.
		streamHandle = media.openRecordStream(Long.valueOf(cid), getIntent().getStringExtra("filename"));
		renderer = new MyRenderer(this, streamHandle, media, handler);
		GLSurfaceView surfaceView = new GLSurfaceView(this);
		// The renderer's shaders are written for OpenGL ES 2.0, so the context must be version 2.
		surfaceView.setEGLContextClientVersion(2);
		surfaceView.setRenderer(renderer);
		((ViewGroup) findViewById(R.id.glsurfaceviewlayout)).addView(surfaceView);
	}

	@Override
	public void onMediaStreamState(final long handle, MediaStreamState state) {
		// Media may report on other streams too, and only this screen's handle counts.
		if (handle != streamHandle) {
			return;
		}
		// Any state other than CREATED ends playback with a non-cancelable dialog whose OK closes
		// the screen.
		if (state != MediaStreamState.CREATED) {
			openDialogMessage(R.string.alert_title, R.string.warnning_tunnel_disconnected, false, true);
			return;
		}
		// The description may not be ready when CREATED arrives. A background thread therefore
		// polls every 10 ms and hands the result to the UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				MediaDataDesc desc = null;
				// The loop ends when a description arrives or the screen is marked destroyed.
				while (desc == null && !isDestory) {
					desc = media.getStreamDesc(handle);
					if (desc == null) {
						try {
							Thread.sleep(10);
						} catch (InterruptedException e) {
							// An interrupt ends the thread without posting anything.
							return;
						}
					}
				}
				handler.obtainMessage(MSG_DESC, desc).sendToTarget();
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		// super keeps the shared back-button handling.
		super.onClick(v);
		if (v.getId() == R.id.pause) {
			// paused drives both the Media call and the clock, which stops advancing while it is
			// true.
			paused = !paused;
			if (paused) {
				media.pauseStream(streamHandle);
			} else {
				media.resumeStream(streamHandle);
			}
			pauseView.setImageResource(paused ? R.drawable.video_play : R.drawable.video_pause);
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Passes the bar's value, whole seconds, unchanged, and a return of 0 counts as success.
		// Otherwise the bar jumps back to the time shown before the drag.
		if (media.seekStream(streamHandle, seekBar.getProgress()) == 0) {
			showPlayed(seekBar.getProgress());
		} else {
			showToast(R.string.recording_video_not_support_seek);
			seekBar.setProgress(playedSec);
		}
	}

	private void showPlayed(int seconds) {
		// Keeps playedSec, the bar and the label in step. Every change to the shown time goes
		// through here.
		playedSec = seconds;
		seekBar.setProgress(seconds);
		playTime.setText(format(seconds));
	}

	private static String format(int seconds) {
		// Locale.US keeps ASCII digits. For example, 125 gives 02:05, and 6000 gives 100:00, since
		// minutes are not wrapped into hours.
		return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
	}

	@Override
	protected void onDestroy() {
		// Stops the clock and drops queued messages before anything they use is released.
		handler.removeCallbacksAndMessages(null);
		media.setMediaStreamStateCallback(null);
		// Set before clear, so the GL thread's next frame returns early instead of drawing.
		renderer.isCloseStream = true;
		renderer.clear();
		if (audioHandler != null) {
			audioHandler.releaseAudio();
		}
		// Stays 0 when no description arrived, and then there is nothing to free.
		if (decoderId != 0) {
			media.destoryAVDecoder(decoderId);
		}
		// The stream closes last, after everything that reads from it.
		media.closeStream(streamHandle);
		super.onDestroy();
	}
}
