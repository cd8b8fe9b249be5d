/*
 * Plays one camera's live stream inside a parent CameraListActivityGroup and handles snapshots,
 * push-to-talk, pan and tilt swipes and the landscape overlay bars. onCreate reads the device id
 * and camera index from the intent, loads the cached device info and binds views, some of which
 * belong to the parent's layout. Each onResume opens a live stream and attaches a new
 * GLSurfaceView and MyRenderer, and each onPause tears them down again. Stream state callbacks
 * start a background thread that polls for the stream description, then hands it to handlerdisplay
 * on the main thread, which sets up the decoder for the renderer and the parent's audio. Integer
 * message codes sent to handlerdisplay carry toasts, layout updates and finishing back to the UI.
 */
package com.prisavan.viewer.camera;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.prisavan.viewer.camera.dao.AvsInfoCache;
import com.prisavan.viewer.camera.dao.MyRenderer;
import com.prisavan.viewer.camera.monitor.R;
import com.prisavan.viewer.camera.utils.ConfigSetting;
import com.prisavan.viewer.camera.utils.DateUtil;
import com.prisavan.viewer.camera.utils.FileUtil;
import com.taltavik.rvs.viewer.Command;
import com.taltavik.rvs.viewer.Media;
import com.taltavik.rvs.viewer.Viewer;
import com.taltavik.rvs.viewer.bean.MediaDataDesc;
import com.taltavik.rvs.viewer.bean.RvsCameraInfo;
import com.taltavik.rvs.viewer.callback.MediaStreamStateCallback;
import com.taltavik.rvs.viewer.constant.MediaStreamState;
import com.galdaDor.AvsInfoBean;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CameraActivity extends BasicActivity  implements
		GestureDetector.OnGestureListener, View.OnTouchListener,MediaStreamStateCallback {

	private long liveStreamId; // 流id
	/**
	 * Index into camConfig taken from the "camera_index" extra; it is also passed as is to
	 * openLiveStream.
	 */
	private int camIndex = 0;
	private boolean isAction = true;
	/**
	 * Decoder handle created when message 8003 arrives and shared with the renderer and the
	 * parent's audio; it keeps its previous value, 0 at first, until then.
	 */
	private long decoderId;
	/**
	 * Mutable copy of the cached device's camera list; it stays null when the device info lookup
	 * fails.
	 */
	private List<RvsCameraInfo> camConfig;
	private Command cmd;
	private Media media;//视频操作类

	GLSurfaceView glSurfaceView;

	private AvsInfoBean avsInfoBean;

	private RelativeLayout mSurfaceViewRelativeLayout,mRecordingRelativeLayout;
	private ImageView mPortraitScreenImageView,mLandscapeSoundImageView,mCaptureImageView,mLandscapeScreenImageView;
	private ViewGroup.MarginLayoutParams recording_params;
	private CameraListActivityGroup mCameraListActivityGroup;
	private RelativeLayout mWaitRelativeLayout;
    private String cid;
    private RelativeLayout mUpRelativeLayout, mDownRelativeLayout;

	/**
	 * 1 means portrait and 2 means landscape; it is 0 until the first configuration change or
	 * orientation click, and only 2 lets the overlay bars show and auto-hide.
	 */
	private int orientationStatus;

	/**
	 * Cleared while the mic button is held, so hideBarsRunnable leaves the bars on screen during a
	 * talk.
	 */
	private boolean isShowTitle = true;

	private GestureDetector mGestureDetector;

	MyRenderer myRenderer;
	
	private TranslateAnimation upanimShow;
	private TranslateAnimation upanimHide;
	private TranslateAnimation downanimShow;
	private TranslateAnimation downanimHide;
	/**
	 * Number of streams the current camera offers, refreshed in onResume; it picks the stream in
	 * initRtspPlayer.
	 */
	private int streamCount = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Requesting the no-title feature has to happen before super.onCreate and setContentView,
		// or the window would keep its title bar.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
	        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,   
	                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			setContentView(R.layout.activity_camera_tab_camera_view);
			// The parent group holds the shared sound, quality and talk state, and its layout owns
			// the wait spinner, recording badge and portrait buttons found in initView.
			mCameraListActivityGroup = (CameraListActivityGroup) this.getParent();
			isShowConnect = true;
			camIndex = this.getIntent().getExtras().getInt("camera_index");
			cid = this.getIntent().getExtras().getString("cid");
			media = Viewer.getViewer().getMedia();
			cmd = Viewer.getViewer().getCommand();
		
			// 获取设备信息
			initAvsInfo();

			// 初始化空间
			initView();

			initAnimations();

	}
	private void initAvsInfo() {

		// When the cache has no entry for this id, the screen shows a warning and finishes, and
		// camConfig is left null.
		if (avsInfoBean == null) {
			// 设备信息
			avsInfoBean = AvsInfoCache.getInstance().getAvsInfo(cid);
			// 设备为null退出当前界面
			if (avsInfoBean == null) {
				this.showToast(R.string.warnning_request_failed);
				finish();
				return;
			}
			RvsCameraInfo[] info = avsInfoBean.getBasicInfo().getCameraInfo();
			// Arrays.asList is wrapped in an ArrayList so the list is not tied to the array's
			// fixed size.
			camConfig = new ArrayList<RvsCameraInfo>(Arrays.asList(info));
		}
	}

	private void initView() {
		mGestureDetector = new GestureDetector(this);

		// 视频播放布局Resolution
		mSurfaceViewRelativeLayout = (RelativeLayout) findViewById(R.id.glsurfaceviewlayout);
		//横幅菊花
		mWaitRelativeLayout = (RelativeLayout) this.getParent()
				.findViewById(R.id.wait_relayout);
		//录制标志
		mRecordingRelativeLayout = (RelativeLayout) this.getParent()
				.findViewById(R.id.recording);
		mLandscapeScreenImageView = (ImageView) this.getParent()
				.findViewById(R.id.img_landscape_screen);
		//竖版截图
		mCaptureImageView = (ImageView) this.getParent()
				.findViewById(R.id.capture_img);
		recording_params = (android.view.ViewGroup.MarginLayoutParams) mRecordingRelativeLayout
				.getLayoutParams();
		mUpRelativeLayout = (RelativeLayout) this
				.findViewById(R.id.relative_up);
		mDownRelativeLayout = (RelativeLayout) this
				.findViewById(R.id.relative_down);
		mUpRelativeLayout.setVisibility(View.GONE);
		mDownRelativeLayout.setVisibility(View.GONE);
		// Alpha runs from 0 to 255, so 240 and 200 leave the top bar nearly opaque and the bottom
		// bar a little more see-through.
		mUpRelativeLayout.getBackground().setAlpha(240);
		mDownRelativeLayout.getBackground().setAlpha(200);
		
		//返回键
		this.findViewById(R.id.back_linlayout).setOnClickListener(
				this);  
		//声音键
		mLandscapeSoundImageView = (ImageView) this
				.findViewById(R.id.landscape_sound_image);
		mLandscapeSoundImageView.setOnClickListener(this);
		//竖屏切换键
		mPortraitScreenImageView = (ImageView) this
				.findViewById(R.id.img_portrait_screen);
		mPortraitScreenImageView.setOnClickListener(this);
		//视频录制占位
		this.findViewById(R.id.landscape_record_video).setOnClickListener(this);
		//横屏事件
		this.findViewById(R.id.landscape_cap_img).setOnClickListener(this);
		this.findViewById(R.id.landscape_mic_image).setOnTouchListener(this);
		// The sound icon starts from the parent's soundOn flag, so it matches the state kept
		// across camera screens.
		if (mCameraListActivityGroup.soundOn) {
			mLandscapeSoundImageView
					.setBackgroundResource(R.drawable.landscape_sound_on_image);
		} else {
			mLandscapeSoundImageView
					.setBackgroundResource(R.drawable.landscape_sound_off_image);
		}

	}

	private void initAnimations() {
		// With RELATIVE_TO_SELF, a Y value of -1 is one full bar height above the bar's place, so
		// the top bar slides down into view; the bottom pair uses +1 to come up from below, and
		// each runs for 500 ms.
		upanimShow = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF,
				0, TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, -1,
				TranslateAnimation.RELATIVE_TO_SELF, 0);
		upanimShow.setDuration(500);
		// 收起屏幕
		upanimHide = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF,
				0, TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, -1);
		upanimHide.setDuration(500);
		// 显示屏幕
		downanimShow = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF,
				0, TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 1,
				TranslateAnimation.RELATIVE_TO_SELF, 0);
		downanimShow.setDuration(500);
		// 收起屏幕
		downanimHide = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF,
				0, TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 1);
		downanimHide.setDuration(500);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// This screen closes when request 5000 succeeds.
		if (requestCode == 5000 && resultCode == RESULT_OK) {
			finish();
		}
	}

	@Override
	public void onStart() {
		super.onStart();

	}

	String connectUrl;

	/**
	 * Posting to a Handler created on the calling main thread delays the setup until the current
	 * onResume pass has finished.
	 */
	private void initRtspPlayer() {
		new Handler().post(new Runnable() {
			@SuppressWarnings("static-access")
			@Override
			public void run() {
				glSurfaceView = new GLSurfaceView(CameraActivity.this);
		        // The renderer needs an OpenGL ES 2.0 context, and this must be set before
		        // setRenderer.
		        glSurfaceView.setEGLContextClientVersion(2);

				int streamid = 0;
				// 多码流
				if (streamCount > 1) {
					if (mCameraListActivityGroup.quality == 0) {
						connectUrl = "rtsp://127.0.0.1:554"
								+ "/sdp?cameraid="
								+ camConfig.get(camIndex).getCamIndex()
								+ "&streamid="
								+ camConfig.get(camIndex).getCameraStreams()[streamCount - 1]
										.getStreamIndex() + "&streamtype=" + "av";
						streamid = camConfig.get(camIndex).getCameraStreams()[streamCount - 1]
								.getStreamIndex();
					} else {
						connectUrl = "rtsp://127.0.0.1:554"
								+ "/sdp?cameraid="
								+ camConfig.get(camIndex).getCamIndex()
								+ "&streamid="
								+ camConfig.get(camIndex).getCameraStreams()[0]
										.getStreamIndex() + "&streamtype=" + "av";
						streamid = camConfig.get(camIndex).getCameraStreams()[0]
								.getStreamIndex();
					}
				} else {
					connectUrl = "rtsp://127.0.0.1:554"
							+ "/sdp?cameraid="
							+ camConfig.get(camIndex).getCamIndex() + "&streamid="
							+ "0" + "&streamtype=" + "av";
				}

				// Only streamid reaches openLiveStream, while connectUrl is kept in its field; the
				// device id string is parsed as a long here.
				liveStreamId = media.openLiveStream(Long.valueOf(cid), camIndex,
						streamid, 0);
				Log.d("media", "open camid:" + camIndex + ",streamCount:"+streamCount+",streamid:" + streamid +", stream handle:"
						+ liveStreamId +",decoderId:"+decoderId );
				
				// The parent is told the new stream handle before the renderer is built.
				mCameraListActivityGroup.openlivestream(liveStreamId);
				//初始化播放控件视图
				myRenderer = new MyRenderer(CameraActivity.this, liveStreamId,media, handlerdisplay);
				glSurfaceView.setRenderer(myRenderer);
				mSurfaceViewRelativeLayout.addView(glSurfaceView);
				
				glSurfaceView.setOnTouchListener(CameraActivity.this);
				glSurfaceView.setFocusable(true);
				glSurfaceView.setFocusableInTouchMode(true);

				glSurfaceView.setOnClickListener(CameraActivity.this );
			}

		});

	}


	/**
	 * Created on the main thread, so every message and posted Runnable here runs on the UI thread,
	 * including the work sent from the description polling thread and the delayed view removal in
	 * onPause.
	 */
	private Handler handlerdisplay = new Handler() {
		@SuppressWarnings("static-access")
		public void handleMessage(android.os.Message msg) {

			if (msg.what == 1000) {
				showToast(R.string.savepic_succ);
			} else if (msg.what == 1001) {
				showToast(R.string.warnning_save_photo_failed);
			} else if (msg.what == 1002) {
				showToast(R.string.sd_card_not_exist);
			} 
			else if (msg.what == 1003) {
				showToast(R.string.savevideo_succ);
			} else if (msg.what == 1005) {
				finish();
			}else if (msg.what == 1006) {
            		
            		 openDialogMessage(R.string.alert_title,
                             R.string.reconnection, false);
            }
			else if (msg.what == 8000) {//显示录制标志
				if (myRenderer != null) {
					int glHeight = myRenderer.gl_h;
					// 得到视频高
					int videoHeight = myRenderer.display_h;

					// The video is letterboxed in the GL surface, so half the leftover height puts
					// the recording badge on the video's bottom edge; for example, gl_h 1080 and
					// display_h 720 give a bottom margin of 180.
					int bottom = (glHeight - videoHeight) / 2;
					recording_params.bottomMargin = bottom;
					mRecordingRelativeLayout.setLayoutParams(recording_params);
				}
			} 
			else if (msg.what == 8001) { //隐藏等待视图
				mWaitRelativeLayout.setVisibility(View.GONE);
			}else if (msg.what == 8003) {
		
				if (myRenderer != null && media != null) {
					
                    MediaDataDesc desc = (MediaDataDesc)msg.obj;
                    Log.d("media", "video :" + desc.getVideoType().intValue() + ","
                            + desc.getVideoWidth() + "," + desc.getVideoHeight());
                    Log.d("media", "audio :" + desc.getAudioType().intValue() + ","
                            + desc.getSampRate());
					
					// The decoder is created from the stream's audio type and sample rate; the
					// renderer then gets the video size and the parent sets up audio on the same
					// decoder.
					decoderId =media.initAVDecoder(desc.getAudioType(), desc.getSampRate());
					myRenderer.setStreamDecoder(decoderId, desc.getVideoWidth(), desc.getVideoHeight());
					mCameraListActivityGroup.initAudio(decoderId,desc);
				}
				
			}

		};
	};

	public void onClick(View v) {
		int id = v.getId();
		// The back button and the portrait button both force portrait at once. After 2000 ms, if
		// system auto-rotate is on, the lock is released so the sensor can rotate the screen
		// again.
		if (id == R.id.back_linlayout) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			orientationStatus = 1;
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (Settings.System.getInt(getContentResolver(),
							Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {// 判断是否开启自动旋转
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
					}
				}
			}, 2000);

		} else if (id == R.id.landscape_cap_img) {
			saveToSD();
		} else if (id == R.id.img_portrait_screen) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			orientationStatus = 1;
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (Settings.System.getInt(getContentResolver(),
							Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {// 判断是否开启自动旋转
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
					}
				}
			}, 2000);
		}
	}

	@SuppressWarnings("static-access")
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false without calling super, so this activity does not consume any key itself.
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Starts the analytics session for this screen; onPause ends it.
		MobclickAgent.onResume(this);
		// The state callback is registered before initRtspPlayer opens the stream.
		media.setMediaStreamStateCallback(this);

		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		mWaitRelativeLayout.setVisibility(View.VISIBLE);
		//获取相机流信息
		if (camConfig.get(camIndex).getCameraStreams() != null) {
			streamCount = camConfig.get(camIndex).getCameraStreams().length;
		}
		initRtspPlayer();
	
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
		if (isAction) {
			// stopRender clears glSurfaceView, so the old view is kept here to be removed from the
			// layout 500 ms later on the UI thread.
			final GLSurfaceView oldSurfaceView = glSurfaceView;
			stopRender();
			handlerdisplay.postDelayed(new Runnable() {
				@Override
				public void run() {
					mSurfaceViewRelativeLayout.removeView(oldSurfaceView);
				}
			}, 500);
		}
	}

	 void stopRender() {
		 // Interrupting the thread wakes its sleep, and nulling the field is what ends its polling
		 // loop.
		 if (getDescThread != null) {
	         getDescThread.interrupt();
	         getDescThread = null;
	     }
		 if(myRenderer != null){
			 myRenderer.isCloseStream = true;
			 myRenderer.isShowVideo = false;
			 // The renderer is marked closed and hidden before it is cleared and dropped; the
			 // state callback is removed only if a renderer existed.
			 myRenderer.clear();
			 myRenderer = null;
			 glSurfaceView = null;
			 
			 media.setMediaStreamStateCallback(null);
		 }
		
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The polling thread checks media for null before each call, so it stops fetching once the
		// screen is destroyed.
		media = null;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	/**
	 * Only in landscape, this shows both bars with their slide-in animations and reschedules the
	 * hide for 5000 ms; removing the pending Runnable first keeps an earlier tap's timer from
	 * hiding them sooner.
	 */
	public boolean onSingleTapUp(MotionEvent event) {
		if (orientationStatus == 2) {
			mUpRelativeLayout.setVisibility(View.VISIBLE);
			mDownRelativeLayout.setVisibility(View.VISIBLE);
			mUpRelativeLayout.startAnimation(upanimShow);
			mDownRelativeLayout.startAnimation(downanimShow);
			handlerdisplay.removeCallbacks(hideBarsRunnable);
			handlerdisplay.postDelayed(hideBarsRunnable, 5000);
		}
		return false;
	}

	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouch(View v, MotionEvent event) {
		boolean handled = true;
		try {
			// Push-to-talk: down records the time and starts, move repeats action_down, and up
			// or cancel ends. While it is held, isShowTitle is false, so the overlay bars are not
			// auto-hidden.
			if (v.getId() == R.id.landscape_mic_image) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// 记录按下的时间
					mCameraListActivityGroup.getCurrentTime();
					mCameraListActivityGroup.action_down(event);
					isShowTitle = false;
					handled = true;

					event.getX();
					break;
				case MotionEvent.ACTION_MOVE:
					mCameraListActivityGroup.action_down(event);
					handled = true;
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					mCameraListActivityGroup.action_up();
					isShowTitle = true;
					handled = true;
					break;
				}
			} else {
				// Touches on the video surface go to the gesture detector, which calls
				// onSingleTapUp and onFling.
				handled = mGestureDetector.onTouchEvent(event);
			}
		} catch (IllegalArgumentException e) {
			// An IllegalArgumentException from touch handling is logged as an analytics event, and
			// the method still returns true.
			MobclickAgent.onEvent(CameraActivity.this,
					"onTouchError");
		}
		return handled;
	}

	MotionEvent lastEvent;

	public boolean onFling(MotionEvent e1, MotionEvent e2,

	float velocityX, float velocityY) {

		try {
			lastEvent = e1;
			float dintanceX = e2.getX() - e1.getX();
			float dintanceY = e2.getY() - e1.getY();
			int controlSpeed = 0;
			// The larger of the two offsets sets the direction and its pixel distance becomes the
			// signed speed. For example, dx 150 and dy -40 send 150 as the fourth argument, while
			// a mostly vertical swipe sends dy as the fifth.
			if (Math.abs(dintanceX) > Math.abs(dintanceY)) {
				// 水平方向滑动
				controlSpeed = (int) dintanceX;
				cmd.ctrlPTZorMove(Long.valueOf(cid), camConfig.get(camIndex).getCamIndex(), 0, controlSpeed, 0, 0);

			} else {
				// 垂直方向滑动
				controlSpeed = (int) dintanceY;
				cmd.ctrlPTZorMove(Long.valueOf(cid), camConfig.get(camIndex).getCamIndex(), 0, 0,controlSpeed, 0);
			}
		} catch (IllegalArgumentException e) {
			System.out.println("onFlingError");
		}
		return true;

	}

	
	/**
	 * 保存图片到sd卡上
	 */
	public void saveToSD() {

		// Without an SD card, message 1002 shows the warning and nothing is written.
		if (!FileUtil.checkSDCard()) {
			handlerdisplay.sendEmptyMessage(1002);
			return;
		}

		try {
			String filename = DateUtil.getTime();

			// The file is named from the current time with a .jpg suffix, inside the directory
			// that FileUtil.createFile returns for ConfigSetting.local_video_url.
			File filepath = new File(
					FileUtil.createFile(ConfigSetting.local_video_url),
					filename + ".jpg");
			FileOutputStream fileOutputStream = null;
			try {
				fileOutputStream = new FileOutputStream(filepath);
				// The renderer writes the current frame into the open stream, and refreshContent
				// then passes the new file's path to the media library.
				myRenderer.rawByteArray2RGBABitmap2(fileOutputStream);
				FileUtil.refreshContent(CameraActivity.this,
						filepath.getAbsolutePath());
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				try {
					fileOutputStream.flush();
					fileOutputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			handlerdisplay.sendEmptyMessage(1000);
		} catch (Exception e) {
			// Any exception in the save path turns into message 1001 and the failure toast.
			handlerdisplay.sendEmptyMessage(1001);
		}
	}


	/**
	 * Polling thread for the stream description; it also serves as the stop signal, since the loop
	 * runs only while this field is not null.
	 */
	private Thread getDescThread;

	@Override
	public void onMediaStreamState(final long streamId, MediaStreamState streamState) {
		   
		   Log.d("media","streamId:" + streamId + ",streamState:" +streamState.toString());
			
			 // Reports for other stream handles are ignored. CREATED starts polling for the stream
			 // description, and any other state for this stream opens the reconnection dialog
			 // through message 1006.
			 if (streamId == liveStreamId) {
            	if(streamState.CREATED == streamState) {
            		getDescThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                        	MediaDataDesc desc = null;
                            // The description is polled every 10 ms until it is not null, then
                            // sent to the UI thread as message 8003, which ends the loop.
                            while (desc == null && getDescThread != null) {
                            	if (media != null){
                                	desc = media.getStreamDesc(liveStreamId);
                            	}
                                if (desc == null) {
                                    try {
                                        Thread.sleep(10);
                                    } catch (InterruptedException e) {
                                        Log.e("media", e.toString());
                                    }
                                } else {
                                	Message message = Message.obtain();
                                	message.obj = desc;
                                	message.what = 8003;
                                	handlerdisplay.sendMessage(message);
                                }
                            }
                        }
                    });
            		getDescThread.start();
            		
            	}else{
                	handlerdisplay.sendEmptyMessage(1006);
            	}
        	}
		 
		
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Portrait clears fullscreen and the no-limits layout, shows the parent's landscape and
		// capture buttons and hides the overlay bars. Landscape goes fullscreen, hides those
		// buttons and sets orientationStatus to 2 so taps can show the bars.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

			WindowManager.LayoutParams attrs = getWindow().getAttributes();
			attrs.flags &= (~android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().setAttributes(attrs);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			mLandscapeScreenImageView.setVisibility(View.VISIBLE);
			mCaptureImageView.setVisibility(View.VISIBLE);
			mPortraitScreenImageView.setVisibility(View.GONE);
			mUpRelativeLayout.setVisibility(View.GONE);
			mDownRelativeLayout.setVisibility(View.GONE);
			orientationStatus = 1;

		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

			WindowManager.LayoutParams attrs = getWindow().getAttributes();
			attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getWindow().setAttributes(attrs);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			mPortraitScreenImageView.setVisibility(View.GONE);
			mLandscapeScreenImageView.setVisibility(View.GONE);
			mCaptureImageView.setVisibility(View.GONE);
			orientationStatus = 2;

		}
	}

	/**
	 * Hides the bars only if they are still showing in landscape and no talk is in progress;
	 * otherwise the bars stay until the next tap schedules another check.
	 */
	Runnable hideBarsRunnable = new Runnable() {
		@Override
		public void run() {
			if (mUpRelativeLayout.getVisibility() == View.VISIBLE
					&& orientationStatus == 2) {
				if (isShowTitle) {
					mUpRelativeLayout.startAnimation(upanimHide);
					mDownRelativeLayout.startAnimation(downanimHide);
					mUpRelativeLayout.setVisibility(View.GONE);
					mDownRelativeLayout.setVisibility(View.GONE);
				}
			}
		}
	};

	int shuwidth;
	int shuheight;
	int hengwidth;
	int hengheight;
	boolean isFirst = true;
	
	int connectlosttimes = 0;


}
