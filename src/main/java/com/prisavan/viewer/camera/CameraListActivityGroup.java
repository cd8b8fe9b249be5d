/*
 * Embeds one CameraActivity inside this activity group and surrounds it with controls for live
 * sound, push-to-talk, snapshot, a timed local recording, orientation switching and a paged strip
 * showing up to eight recent recordings of this camera. onCreate loads the cached device info for
 * the cid, wires the views, starts the child activity and registers a receiver that supplies the
 * live stream id and the audio decoder id. It then scans external storage on a worker thread.
 * Worker and callback results return to the UI thread as handlerdisplay message codes, which
 * rebuild the recording strip, create the audio handler or show toasts. The countdown,
 * cameraRecord and list fields are shared by the click handlers, the timer task and the handlers,
 * and onPause ends any recording before releasing audio, decoder and stream.
 */
package com.prisavan.viewer.camera;

import android.annotation.SuppressLint;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prisavan.viewer.camera.command.CmdSetHandler;
import com.prisavan.viewer.camera.dao.AudioHandler;
import com.prisavan.viewer.camera.dao.AvsInfoCache;
import com.prisavan.viewer.camera.data.MyPagerAdapter;
import com.prisavan.viewer.camera.db.VideoInfoDBManager;
import com.prisavan.viewer.camera.monitor.R;
import com.prisavan.viewer.camera.utils.CommUtil;
import com.prisavan.viewer.camera.utils.CommonUtil;
import com.prisavan.viewer.camera.utils.ConfigSetting;
import com.prisavan.viewer.camera.utils.DateUtil;
import com.prisavan.viewer.camera.utils.FileUtil;
import com.taltavik.rvs.viewer.Command;
import com.taltavik.rvs.viewer.Media;
import com.taltavik.rvs.viewer.Viewer;
import com.taltavik.rvs.viewer.bean.MediaDataDesc;
import com.taltavik.rvs.viewer.callback.CommandCallback;
import com.makeramen.roundedimageview.RoundedImageView;
import com.galdaDor.AvsInfoBean;
import com.galdaDor.LocalVideoBean;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Registers itself as the command callback in getConfig, so onCmdRequestStatus receives request
 * results. It also handles clicks on all buttons and cells, and raw touches on the mic button.
 */
public class CameraListActivityGroup extends ActivityGroup implements View.OnClickListener, View.OnTouchListener, CommandCallback {

	/**
	 * Taken from the CmdSetHandler singleton in getSnapInfo, only to request the device location
	 * after a recording is saved.
	 */
	private CmdSetHandler mCmd;
	
	private RelativeLayout mAlbumRelativeLayout;
	
	private RelativeLayout mBackRelativeLayout;//返回按钮所在的图层
	private ViewGroup.MarginLayoutParams wait_relayout_params;//底部mCenterWaitRelativeLayout的LayoutParams参数
	private ViewGroup.MarginLayoutParams camera_bg_params;//底部camera_bg的LayoutParams参数
	/**
	 * Fill-parent parameters used when the child activity's decor view is added into
	 * mBottomLinearLayout.
	 */
	private RelativeLayout.LayoutParams params;
	private LinearLayout mBottomLinearLayout;//底部的CameraActivity所在的图层
	private RelativeLayout mCenterWaitRelativeLayout;//底部在显示等待画面时的图层
	private RelativeLayout mCameraTitleRelativeLayout;//标题
	private RelativeLayout mCameraBgRelativeLayout;//整个最底部的相机界面
	private RelativeLayout mCameraBottomBarRelativeLayout;//相机界面底部区域
	private RelativeLayout mRecordingRelativeLayout;
	private ViewPager mCameralistViewPager;//录像抓拍列表
	private VideoInfoDBManager vManager;
	/**
	 * cmd and media both come from the Viewer singleton in getConfig; media is set to null when
	 * the user confirms leaving, and several uses check it for null.
	 */
	private Command cmd;
	private Media media;
	private TextView camera_name;
	private Intent mIntent = null;
	private ImageView mLandscapeScreenImageView;//横竖屏切换
	private ImageView mRecordSwitchImageView;//开启和停止视频录制
	private ImageView mCaptureImageView;
	private ImageView mSoundImageView;
	private ImageView mMicImageView;
	private ProgressBar mSoundProgressBar;
	private TextView mCountdownTextView;//倒计时
	private View mNewMainView = null;
	/**
	 * Four pager pages, each holding two cells: cells 1 and 2 are in mView1, and so on up to cells
	 * 7 and 8 in mView4.
	 */
	private View mView1,mView2,mView3,mView4;//录像列表界面的每个子view
	
	private AvsInfoBean avsInfoBean;
	/**
	 * Pages currently handed to the pager adapter; showVideo rebuilds it from the number of
	 * recordings.
	 */
	private ArrayList<View> Views;//存放录像列表的view
	/**
	 * The embedded CameraActivity, used for snapshots and for stopping rendering in releaseUi.
	 */
	private CameraActivity pActivity;//抓拍视频
	/**
	 * Created at most once per message 7007 and set back to null in releaseUi, so every use checks
	 * it for null first.
	 */
	private AudioHandler audioHandler;
	/**
	 * Stays 0 in this class; it is the camera_index passed to the child activity and the index
	 * into the camera info array when recording.
	 */
	private int iCam = 0;
	/**
	 * Path of the last finished recording, read by refreshVideo after the one-second delay that
	 * follows message 1003.
	 */
	private String tmpPath;
	private RoundedImageView videolist_cell_icon1,videolist_cell_icon2,videolist_cell_icon3,videolist_cell_icon4,videolist_cell_icon5,videolist_cell_icon6,videolist_cell_icon7,videolist_cell_icon8;
	private TextView bottom_item_1_video_startTime_text,bottom_item_2_video_startTime_text,bottom_item_3_video_startTime_text,bottom_item_4_video_startTime_text;
	private TextView bottom_item_5_video_startTime_text,bottom_item_6_video_startTime_text,bottom_item_7_video_startTime_text,bottom_item_8_video_startTime_text;
	private RelativeLayout bottom_item_1,bottom_item_2,bottom_item_3,bottom_item_4;
	private RelativeLayout bottom_item_5,bottom_item_6,bottom_item_7,bottom_item_8;
	private MyPagerAdapter myPagerAdapter;
	/**
	 * Cleared when the activity finishes during creation; in that case the receiver was never
	 * registered, so onDestroy skips unregistering it.
	 */
	private boolean isAction = true;
	/**
	 * Set in onDestroy so that command results arriving later are dropped instead of posting to
	 * the handler.
	 */
	boolean isDestory = false;//是否已经销毁了
	/**
	 * Request ids matched against cmdId in onCmdRequestStatus to choose which success code (1008
	 * to 1011) is posted.
	 */
	private long switchTorchCmd,switchFrontRearCamCmd,flipCmd,switchCamColorModeCmd;

	/**
	 * liveStreamId arrives by broadcast or openlivestream; decoderId arrives with the audio
	 * description, and 0 means no decoder to destroy in releaseUi.
	 */
	private long liveStreamId,decoderId;

	//语音对讲
	boolean isPlayAudioWithTalk = false;
	
	private String cid, serverName;
	/**
	 * Time of the last mic press, compared in action_up to flag presses shorter than 500 ms.
	 */
	private long downTime;
	
	/**
	 * Three parallel lists indexed 0 to 7 in cell order; showVideo, setGone and the cell clicks
	 * all use the same index as the position in list.
	 */
	private List<RoundedImageView> RoundedList = new ArrayList<RoundedImageView>();
	private List<TextView> TextList = new ArrayList<TextView>();
	private List<RelativeLayout> RelativeList = new ArrayList<RelativeLayout>();
	/**
	 * One timer serves every recording; only mTask is replaced, so a stale task must be cancelled
	 * before a new one is scheduled.
	 */
	private Timer mTimer = new Timer();
	private TimerTask mTask = null;
	/**
	 * Equal to SNAP_TIME means idle and ready; during a recording it falls by one per second, and
	 * the record buttons act only when it equals SNAP_TIME.
	 */
	private int countdown = 16;
	/**
	 * Persisted per cid in the SOUNDINFO preferences by soundOfforOn and read back in getConfig.
	 */
	public boolean soundOn = false;//默认静音
	boolean cameraRecord = false;
	/**
	 * Target file of the running recording; emptied in stopRecord after its value is copied to
	 * tmpPath.
	 */
	String videoPath = "";
	int i = 0;
	public int quality = 0;
	private SharedPreferences userInfo, soundInfo;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The window feature has to be requested before setContentView, which is why it precedes
		// the layout being set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// 初始化countdown为 16
		countdown = SNAP_TIME;

		// A restored instance is not rebuilt: it finishes at once and clears isAction so onDestroy
		// does not unregister a receiver that was never registered.
		if (savedInstanceState == null) {
			
			setContentView(R.layout.activity_group_camera_list);
			Bundle b = getIntent().getExtras();

			cid = b.getString("cid");	
			serverName = getIntent().getStringExtra("serverName");
			// initAvsInfo finishes the activity and clears isAction when no cached info exists for
			// the cid, and the early return then skips receiver registration and pager setup.
			initAvsInfo();
			if (!isAction)
				return;
			
			// The two custom actions carry the live stream id and the decoder id with its audio
			// description; registering as not exported restricts delivery to this app's own
			// broadcasts.
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.taltavik.athome.camera.initAudio");
			filter.addAction("com.taltavik.athome.camera.openLiveStream");
			filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
			filter.setPriority(1000);
			registerReceiver(broadCast, filter, Context.RECEIVER_NOT_EXPORTED);
			
			// Must run after initView, because it attaches a click listener to mCountdownTextView,
			// which initView looks up.
			initViewPager();
			
		}else{
			
			isAction = false;
			finish();
			
		}

	}

	/**
	 * Reads the per-cid sound preference, which defaults to muted, and takes media and command
	 * objects from the Viewer singleton, registering this class for command results.
	 */
	private void getConfig(){
		userInfo = getSharedPreferences("", MODE_PRIVATE);
		soundInfo = getSharedPreferences("SOUNDINFO",MODE_PRIVATE);
		soundOn = soundInfo.getBoolean(cid, false);//默认静音
		media = Viewer.getViewer().getMedia();
		cmd = Viewer.getViewer().getCommand();
		cmd.setCmdCallback(this);
	}
	
	/**
	 * Runs its work only while avsInfoBean is still null. getConfig and initView must run before
	 * setActivityContent, which fills mBottomLinearLayout. When cloud_type is non-zero and the
	 * device reports echo cancellation flag 1, isPlayAudioWithTalk keeps the speaker playing
	 * during push-to-talk.
	 */
	private void initAvsInfo(){
		
		if (avsInfoBean == null) {

			avsInfoBean = AvsInfoCache.getInstance().getAvsInfo(cid);

			if (avsInfoBean == null || avsInfoBean.getBasicInfo() == null) {

				showToast(R.string.warnning_request_failed);
				isAction = false;
				finish();

			} else {

				getConfig();
				initView();
				setActivityContent();

				Bundle b = getIntent().getExtras();
				int cloud_type = b.getInt("cloud_type", 0);
				
				if (cloud_type != 0) {
					if (avsInfoBean.getBasicInfo().getEchoCancelFlag() == 1) {
						isPlayAudioWithTalk = true;
					}
				}
				
			}
		}

	}
	/**
	 * 初始化界面控件
	 */
	private void initView(){
		
		
		mAlbumRelativeLayout = (RelativeLayout) findViewById(R.id.album_relayout);
		mAlbumRelativeLayout.setOnClickListener(this);
		mBackRelativeLayout = (RelativeLayout) findViewById(R.id.back_linlayout);
		mBackRelativeLayout.setOnClickListener(this);
		mCameraTitleRelativeLayout = (RelativeLayout) findViewById(R.id.camera_title);
		mCameraBgRelativeLayout = (RelativeLayout) findViewById(R.id.relayout_camera_bg);
		camera_bg_params = (ViewGroup.MarginLayoutParams) mCameraBgRelativeLayout.getLayoutParams();
		mCameraBottomBarRelativeLayout = (RelativeLayout) findViewById(R.id.camera_bottom_bar);
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		mBottomLinearLayout = (LinearLayout) findViewById(R.id.camera_bg);
		mRecordingRelativeLayout = (RelativeLayout) findViewById(R.id.recording);
		mSoundProgressBar = (ProgressBar) findViewById(R.id.sound_progress);

		mCenterWaitRelativeLayout = (RelativeLayout) findViewById(R.id.wait_relayout_center);
		wait_relayout_params = (ViewGroup.MarginLayoutParams) mCenterWaitRelativeLayout.getLayoutParams(); 
		// Sizes the waiting area to 4:3 of the screen width, for example 1080 px wide gives
		// 1080*3/4 = 810 px high.
		wait_relayout_params.height =  CommUtil.getPixelsWidth(this)*3/4; //等待缓存界面的高度根据屏幕宽度动态调整
		mCenterWaitRelativeLayout.setLayoutParams(wait_relayout_params);
		mCenterWaitRelativeLayout.setOnClickListener(this);
		mSoundImageView = (ImageView) findViewById(R.id.sound_image);
		mSoundImageView.setOnClickListener(this);
		mMicImageView = (ImageView) findViewById(R.id.mic_image);
		mMicImageView.setOnTouchListener(this);
		mCountdownTextView = (TextView) findViewById(R.id.countdown_view);//录制时的倒计时
		mRecordSwitchImageView = (ImageView) findViewById(R.id.record_img);
		mRecordSwitchImageView.setOnClickListener(this);
		mCaptureImageView = (ImageView) findViewById(R.id.capture_img);
		mCaptureImageView.setOnClickListener(this);
		mLandscapeScreenImageView = (ImageView) findViewById(R.id.img_landscape_screen);
		mLandscapeScreenImageView.setOnClickListener(this);
		camera_name = (TextView) findViewById(R.id.camera_name);

		// The title is replaced only when serverName passes CommonUtil.notEmpty; otherwise the
		// layout's own text stays.
		if (CommonUtil.notEmpty(serverName))
			camera_name.setText(serverName);

	}
	
	/**
	 * Formats file modification times into LocalVideoBean file times during the scan and during
	 * refreshVideo.
	 */
	SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//时间格式
	private final int SNAP_TIME = 16;//录像倒计时的初始值
	Bitmap bitmap;
	/**
	 * Collects the eight cells into the parallel lists and attaches an initially empty, hidden
	 * pager. The scan started at the end posts a code to handlerdisplay, and showVideo then
	 * reveals the pager once recordings exist.
	 */
	private void initViewPager() {// 初始化底部录像列表的ViewPager
		mCameralistViewPager = (ViewPager) findViewById(R.id.cameralist_viewpager);
		getLayoutInflater();
		LayoutInflater lf = LayoutInflater.from(this);
		mView1 = lf.inflate(R.layout.bottom_viewpager1, null);
		mView2 = lf.inflate(R.layout.bottom_viewpager2, null);
		mView3 = lf.inflate(R.layout.bottom_viewpager3, null);
		mView4 = lf.inflate(R.layout.bottom_viewpager4, null);
		videolist_cell_icon1 = (RoundedImageView) mView1.findViewById(R.id.videolist_cell_icon1);
		videolist_cell_icon2 = (RoundedImageView) mView1.findViewById(R.id.videolist_cell_icon2);
		videolist_cell_icon3 = (RoundedImageView) mView2.findViewById(R.id.videolist_cell_icon3);
		videolist_cell_icon4 = (RoundedImageView) mView2.findViewById(R.id.videolist_cell_icon4);
		videolist_cell_icon5 = (RoundedImageView) mView3.findViewById(R.id.videolist_cell_icon5);
		videolist_cell_icon6 = (RoundedImageView) mView3.findViewById(R.id.videolist_cell_icon6);
		videolist_cell_icon7 = (RoundedImageView) mView4.findViewById(R.id.videolist_cell_icon7);
		videolist_cell_icon8 = (RoundedImageView) mView4.findViewById(R.id.videolist_cell_icon8);
		bottom_item_1_video_startTime_text = (TextView) mView1.findViewById(R.id.bottom_item_1_video_startTime_text);
		bottom_item_2_video_startTime_text = (TextView) mView1.findViewById(R.id.bottom_item_2_video_startTime_text);
		bottom_item_3_video_startTime_text = (TextView) mView2.findViewById(R.id.bottom_item_3_video_startTime_text);
		bottom_item_4_video_startTime_text = (TextView) mView2.findViewById(R.id.bottom_item_4_video_startTime_text);
		bottom_item_5_video_startTime_text = (TextView) mView3.findViewById(R.id.bottom_item_5_video_startTime_text);
		bottom_item_6_video_startTime_text = (TextView) mView3.findViewById(R.id.bottom_item_6_video_startTime_text);
		bottom_item_7_video_startTime_text = (TextView) mView4.findViewById(R.id.bottom_item_7_video_startTime_text);
		bottom_item_8_video_startTime_text = (TextView) mView4.findViewById(R.id.bottom_item_8_video_startTime_text);		
		bottom_item_1 = (RelativeLayout) mView1.findViewById(R.id.bottom_item_1);
		bottom_item_2 = (RelativeLayout) mView1.findViewById(R.id.bottom_item_2);
		bottom_item_3 = (RelativeLayout) mView2.findViewById(R.id.bottom_item_3);
		bottom_item_4 = (RelativeLayout) mView2.findViewById(R.id.bottom_item_4);
		bottom_item_5 = (RelativeLayout) mView3.findViewById(R.id.bottom_item_5);
		bottom_item_6 = (RelativeLayout) mView3.findViewById(R.id.bottom_item_6);
		bottom_item_7 = (RelativeLayout) mView4.findViewById(R.id.bottom_item_7);
		bottom_item_8 = (RelativeLayout) mView4.findViewById(R.id.bottom_item_8);		
		RelativeList.add(bottom_item_1);
		RelativeList.add(bottom_item_2);
		RelativeList.add(bottom_item_3);
		RelativeList.add(bottom_item_4);
		RelativeList.add(bottom_item_5);
		RelativeList.add(bottom_item_6);
		RelativeList.add(bottom_item_7);
		RelativeList.add(bottom_item_8);
		RoundedList.add(videolist_cell_icon1);
		RoundedList.add(videolist_cell_icon2);
		RoundedList.add(videolist_cell_icon3);
		RoundedList.add(videolist_cell_icon4);
		RoundedList.add(videolist_cell_icon5);
		RoundedList.add(videolist_cell_icon6);
		RoundedList.add(videolist_cell_icon7);
		RoundedList.add(videolist_cell_icon8);
		TextList.add(bottom_item_1_video_startTime_text);
		TextList.add(bottom_item_2_video_startTime_text);
		TextList.add(bottom_item_3_video_startTime_text);
		TextList.add(bottom_item_4_video_startTime_text);
		TextList.add(bottom_item_5_video_startTime_text);
		TextList.add(bottom_item_6_video_startTime_text);
		TextList.add(bottom_item_7_video_startTime_text);
		TextList.add(bottom_item_8_video_startTime_text);

		videolist_cell_icon1.setOnClickListener(this);
		videolist_cell_icon2.setOnClickListener(this);
		videolist_cell_icon3.setOnClickListener(this);
		videolist_cell_icon4.setOnClickListener(this);
		videolist_cell_icon5.setOnClickListener(this);
		videolist_cell_icon6.setOnClickListener(this);
		videolist_cell_icon7.setOnClickListener(this);
		videolist_cell_icon8.setOnClickListener(this);
		mCountdownTextView.setOnClickListener(this);
		Views = new ArrayList<View>();
		myPagerAdapter = new MyPagerAdapter();
		myPagerAdapter.setViews(Views);
		mCameralistViewPager.setAdapter(myPagerAdapter);
		mCameralistViewPager.setVisibility(View.GONE);

		//扫描录像
		new Thread(){
			
			public void run() {
				scannerToSD();
			}
			
		}.start();

	}
	
	/**
	 * X position at mic press; a horizontal drag of more than 150 px away from it ends the talk in
	 * action_move.
	 */
	private float mLastTouchX;
	/**
	 * 松开发言
	 */
	private void touchUp() {
		// Ends a talk: stops microphone capture, makes the sound button clickable again and
		// restores playback and icon from soundOn, undoing what action_down changed.
		mSoundImageView.setClickable(true);
		mMicImageView.setBackgroundResource(R.drawable.videorecord_icon_micro);//未点击时
		if(audioHandler!=null)
			audioHandler.pauseAudioRecord();
		if (!soundOn) {
			if(audioHandler!=null)
				audioHandler.pauseAudioPlay();
			mSoundImageView.setBackgroundResource(R.drawable.sound_off_image);
		}else{
			if(audioHandler!=null)
				audioHandler.resumeAudioPlay();
			mSoundImageView.setBackgroundResource(R.drawable.sound_on_image);
		}
	}
	/**
	 * 跳转到相机界面
	 */
	private void setActivityContent() {

		// With no camera a non-cancelable dialog finishes the activity. Otherwise CameraActivity
		// starts inside the local activity manager under the id InfoNews, and its decor view
		// replaces whatever mBottomLinearLayout held.
		if (avsInfoBean.getBasicInfo().getCamCount() < 1) {// 如果相机数量小于一，提示
			openDialogIndicateNoCamera();
		} else {
			mIntent = new Intent(this, CameraActivity.class);
			mIntent.putExtra("camera_index", iCam);
			mIntent.putExtra("cid", cid);
			mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			onNewIntent(null);
			mNewMainView = getLocalActivityManager().startActivity("InfoNews", mIntent).getDecorView();
			mBottomLinearLayout.removeAllViews();
			mBottomLinearLayout.addView(mNewMainView, params);

			// Right after startActivity the manager's current activity is the CameraActivity just
			// started, which is why the cast is made here.
			pActivity = (CameraActivity) getLocalActivityManager().getCurrentActivity();
		}

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.back_linlayout) {
			openDialog();
		} else if (id == R.id.album_relayout) {
			startActivityForResult(new Intent(this, MyAlbumActivity.class),
					8000);
		} else if (id == R.id.capture_img) {
			pActivity.saveToSD();// 抓拍
		} else if (id == R.id.sound_image) {// 开启/关闭声音
			this.soundOfforOn();
		} else if (id == R.id.record_img) {
			// Recording starts only from the idle value; after a stop, countdown returns to
			// SNAP_TIME only when the delayed refresh runs, so taps in that second are ignored.
			if (countdown == SNAP_TIME) {
				recordVideo();// 录像
				Log.d("wlj", "start record!!!");
			}
		} else if (id == R.id.countdown_view) {
			// One tap both starts and stops. The first tick fires at once, so countdown reaches 12
			// on the fourth tick, about three seconds after start; from then on a tap sets it to 0
			// and the next timer tick calls stopRecord.
			if (countdown == SNAP_TIME) {
				recordVideo();// 录像
				Log.d("wlj", "Line@447---->start record!!!");
			}
			if (countdown <= SNAP_TIME - 4) {
				countdown = 0;
				Log.d("wlj", "Line@451---->stop record!!!");
			}
		} else if (id == R.id.img_landscape_screen) {
			// Any ongoing talk is ended before the controls are hidden for landscape.
			touchUp();
			//强制横屏
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			changeView();
		} else if (id == R.id.videolist_cell_icon1) {

			// Cell n plays list entry n-1, the same order showVideo used to fill the cells, which
			// is newest first after sortList.
			goForShare(list.get(0).getFilePath());
		} else if (id == R.id.videolist_cell_icon2) {

			goForShare(list.get(1).getFilePath());
		} else if (id == R.id.videolist_cell_icon3) {

			goForShare(list.get(2).getFilePath());
		} else if (id == R.id.videolist_cell_icon4) {

			goForShare(list.get(3).getFilePath());
		} else if (id == R.id.videolist_cell_icon5) {

			goForShare(list.get(4).getFilePath());
		} else if (id == R.id.videolist_cell_icon6) {

			goForShare(list.get(5).getFilePath());
		} else if (id == R.id.videolist_cell_icon7) {

			goForShare(list.get(6).getFilePath());
		} else if (id == R.id.videolist_cell_icon8) {

			goForShare(list.get(7).getFilePath());
		}
	}

	/**
	 * Without a stored session id the user is sent to the login screen. Otherwise the decrypted
	 * uid, nickname, cid and file path are passed to ShareVideoActivity.
	 */
	private void goForShare(String videoPath) {

		String sessionID = userInfo.getString("sessionId", "");

		if(sessionID.equals("")){

			showToast(R.string.please_login_tip);
			Toast.makeText(this, R.string.please_login_tip, Toast.LENGTH_SHORT).show();
			Intent intent = new Intent();
			intent.setClass(CameraListActivityGroup.this, UserAccountLoginActivity.class);
			startActivity(intent);

		}else {
			String uid = CommUtil.blowfishDecrypt(userInfo.getString("uid", ""));

			String nickName = userInfo.getString("nickName", "");

			Intent in = new Intent();
			in.putExtra("cid", cid);
			in.putExtra("uid", uid);
			in.putExtra("nickName", nickName);
			in.putExtra("videoPath", videoPath);

			in.setClass(CameraListActivityGroup.this,
					ShareVideoActivity.class);
			startActivity(in);
		}
		
	}

	/**
	 * Toggles playback, swaps the icon and writes the new state for this cid with commit, which
	 * writes synchronously.
	 */
	public void soundOfforOn() {
		if (soundOn) {
			soundOn = false;
			mSoundImageView.setBackgroundResource(R.drawable.sound_off_image);
			if(audioHandler!=null)
				audioHandler.pauseAudioPlay();
		}else{
			soundOn = true;
			mSoundImageView.setBackgroundResource(R.drawable.sound_on_image);
			if(audioHandler!=null)
				audioHandler.resumeAudioPlay();
		}
		soundInfo.edit().putBoolean(cid, soundOn).commit();
	}

	/** 录制视频 */
	public void recordVideo() {
		if (!cameraRecord) {// 判断此时是否在录像
			if (FileUtil.checkSDCard()) {
				try {
					videoPath = FileUtil.createFile(ConfigSetting.local_video_url) + "/" + DateUtil.getTime() + "_"
							+ cid + ".mp4";
					
					boolean ret = media.startLocalRecord(liveStreamId, videoPath);
					if (!ret) {
						showToast(R.string.warnning_save_movie_failed);
					} else {
						int StreamIndex = 0;
						// Uses the first stream's index when the camera lists streams and 0
						// otherwise, then requests a forced I-frame for that camera and stream
						// once local recording has started.
						if (avsInfoBean.getBasicInfo().getCameraInfo()[iCam]
								.getCameraStreams() != null)
							StreamIndex = avsInfoBean.getBasicInfo().getCameraInfo()[iCam]
									.getCameraStreams()[0].getStreamIndex();
						cmd.forceIFrame(Long.valueOf(cid), avsInfoBean
								.getBasicInfo().getCameraInfo()[iCam]
								.getCamIndex(), StreamIndex);
						cameraRecord = true;
						mRecordSwitchImageView.setEnabled(false);
						mRecordingRelativeLayout.setVisibility(View.VISIBLE);
						countdown = SNAP_TIME;
						// 开始录像倒计时，每秒一次
						if (mTask != null) {
							mTask.cancel();
						}
						mTask = new MyTimerTask();
						// No initial delay, then one tick per 1000 ms.
						mTimer.schedule(mTask, 0, 1000);
					}

				} catch (Exception e) {
					// Any exception while building the path or starting the record is reported as
					// a failed save through code 1006.
					handlerdisplay.sendEmptyMessage(1006);
				}
			} else {
				handlerdisplay.sendEmptyMessage(1002);// 展示sd卡状态
			}
		}
	}

	/**
	 * Message codes: 0, 1 and 2 rebuild the strip; 1003 schedules the list refresh; 7007 creates
	 * the audio handler; 1000, 1001, 1002 and 1006 show toasts; 1007 is ignored. Every other code,
	 * including those posted by onCmdRequestStatus, goes to updateDisplay_2.
	 */
	private Handler handlerdisplay = new Handler() {

		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1000) {
				showToast(R.string.savepic_succ);

			} else if (msg.what == 1001) {
				showToast(R.string.warnning_save_photo_failed);

			} else if (msg.what == 1002) {
				showToast(R.string.sd_card_not_exist);
			} else if (msg.what == 1003) {
				// 录像停止后延迟1秒再刷新录像列表
				handlerdisplay.postDelayed(new Runnable() {

					@Override
					public void run() {
						// isFirstRefresh allows refreshVideo one retry if the new file cannot be
						// read yet, and countdown returns to idle only after this refresh,
						// re-enabling the record buttons.
						isFirstRefresh = true;
						refreshVideo();
						countdown = SNAP_TIME;
					}

				}, 1000);
			} else if (msg.what == 1007) {
				// 不做处理
			} else if (msg.what == 7007) {
				

				// Later 7007 messages are ignored while a handler exists, until releaseUi clears
				// it.
				if (audioHandler == null) {

					MediaDataDesc desc = (MediaDataDesc) msg.obj;
					
					if (desc != null && media != null) {
						
						audioHandler = new AudioHandler(
								desc.getSampRate(), desc.getChannel(),
								desc.getDepth(), liveStreamId, decoderId,
								media, handlerdisplay, cid);
						// The first flag is soundOn, so playback starts muted or audible according
						// to the stored preference.
						audioHandler.initWorkMode(soundOn, false, false);
						audioHandler.startAudioWorking();
					}
					

				}
			} else if (msg.what == 1006) {
				showToast(R.string.warnning_save_movie_failed);
			} else if (msg.what == 2) {
				showVideo();
			} else if (msg.what == 0 || msg.what == 1) {
				showVideo();
			} else {
				updateDisplay_2(msg.what);
			}
		};
	};

	/**
	 * Cancels the countdown task, stops the local record and, on success, refreshes the media
	 * store for the file and posts 1003. tmpPath is copied from videoPath before videoPath is
	 * emptied, so the delayed refresh still knows the file.
	 */
	private void stopRecord() {
		if (mTask != null)
			mTask.cancel();
		cameraRecord = false;

		// 停止本次录像后先pause再resume流
		boolean stopResult = true;
		// When media is null, stopResult stays true and the success path runs without stopping
		// anything.
		if (media != null) {
			stopResult = media.stopLocalRecord(liveStreamId);
			// The stream is paused and resumed right after the record stops, while the live view
			// continues.
			media.pauseStream(liveStreamId);
			media.resumeStream(liveStreamId);
		}
		if (stopResult) {
			FileUtil.refreshContent(this, videoPath);
			tmpPath = videoPath;
			handlerdisplay.sendEmptyMessage(1003);// 刷新录像列表
		} else {
			handlerdisplay.sendEmptyMessage(1006);
		}
		videoPath = "";
		mCountdownTextView.setText(R.string.snap_video_text);
		mRecordSwitchImageView.setEnabled(true);
		mRecordingRelativeLayout.setVisibility(View.GONE);
		
	}

	/**
	 * Hides the landscape, capture and strip controls; onConfigurationChanged shows the strip
	 * again in portrait when recordings exist.
	 */
	private void changeView() {// 界面切换为横屏效果
		mLandscapeScreenImageView.setVisibility(View.GONE);
		mCaptureImageView.setVisibility(View.GONE);
		mCameralistViewPager.setVisibility(View.GONE);
	}



	@Override
	protected void onResume() {
		// Orientation is unlocked again, and the sound icon is redrawn from soundOn because
		// playback state may have changed while paused.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		mSoundProgressBar.setVisibility(View.GONE);
		if (soundOn) {
			mSoundImageView.setBackgroundResource(R.drawable.sound_on_image);
		} else {
			mSoundImageView.setBackgroundResource(R.drawable.sound_off_image);
		}
		myPagerAdapter.notifyDataSetChanged();
		MobclickAgent.onResume(this);
		mCountdownTextView.setTextColor(0xff10cfea);
		// A new database manager is created on every resume; the location handler uses it to store
		// snapshot records.
		vManager = new VideoInfoDBManager(this);
		super.onResume();
		
	}

	@Override
	protected void onPause() {
		// Recording is stopped before releaseUi closes the stream, so the file is finished while
		// the stream still exists.
		if(cameraRecord){
			stopRecord();
		}
		super.onPause();
		
		MobclickAgent.onPause(this);
		releaseUi();

	}
	
	/**
	 * Teardown order: stop rendering, release audio, wait 50 ms, destroy the decoder, close the
	 * stream. decoderId is reset to 0 so a second call does not destroy it again. An exception
	 * ends the remaining steps silently.
	 */
	private void releaseUi(){
		// 释放界面
		try {
			mSoundImageView.setClickable(true);
			mMicImageView.setBackgroundResource(R.drawable.videorecord_icon_micro);//未点击时
			cameraRecord = false;
			mCountdownTextView.setText(R.string.snap_video_text);
			mRecordingRelativeLayout.setVisibility(View.GONE);
			pActivity.stopRender();
			if(audioHandler!=null){
				audioHandler.pauseAudioPlay();
				audioHandler.releaseAudio();
				audioHandler = null;
			}
			if(decoderId != 0 ){
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				//释放解码器
				Log.d("media", "free decoder:"+decoderId);
				media.destoryAVDecoder(decoderId);
				decoderId = 0;
			}
			if(media != null){
				Log.d("media", "close stream handle:"+liveStreamId);
				media.closeStream(liveStreamId);
			}
		
			// A recording path still set here is refreshed into the media store and then set to
			// null.
			if(CommonUtil.notEmpty(videoPath)){
				FileUtil.refreshContent(this, videoPath);
				videoPath = null;
			}
		} catch (Exception e) {
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		isDestory = true;
		// Only an instance that got through onCreate registered the receiver, so only then is it
		// unregistered.
		if(isAction)
			unregisterReceiver(broadCast);

	}

	/**
	 * True only between a stop and the first refreshVideo attempt, so a failing refresh is retried
	 * once and not repeatedly.
	 */
	private boolean isFirstRefresh = false;//防止多次调用是否刷新不会出现多次刷新的问题

	//监听状态栏的变化
    @SuppressLint("NewApi")
	@Override  
    public void onConfigurationChanged(Configuration newConfig) {  
        // Portrait restores the window from fullscreen, gives the camera area margins of 57 dp top
        // and 240 dp bottom, and shows the title, bottom bar and, if recordings exist, the strip.
        // Landscape makes the camera and wait areas fill the screen and hides everything else and
        // the navigation bar.
        super.onConfigurationChanged(newConfig);
        if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){ //竖屏时重新设置cameraactivity界面的显示方式
        	
        	android.view.WindowManager.LayoutParams windowparams = getWindow().getAttributes();
            windowparams.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        	getWindow().setAttributes(windowparams);
        	getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            int topMarginValue = CommUtil.dip2px(this, 57);
            int bottomMarginValue = CommUtil.dip2px(this, 240);
			camera_bg_params.topMargin = topMarginValue;
			camera_bg_params.bottomMargin = bottomMarginValue;
			mCameraBgRelativeLayout.setLayoutParams(camera_bg_params);
			mCameraTitleRelativeLayout.setVisibility(View.VISIBLE);
			mCameraBottomBarRelativeLayout.setVisibility(View.VISIBLE);//显示底部bar试图
			if(list.size() > 0){//若录像列表中有录像，则显示录像列表
				mCameralistViewPager.setVisibility(View.VISIBLE);//设置底部录像列表显示
				myPagerAdapter.notifyDataSetChanged();
			}
			CommUtil.hideOrShowNavigationBar(this, false);
			
        }else if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){//横屏时重新设置cameraactivity界面的显示方式
        	
        	android.view.WindowManager.LayoutParams windowparams = getWindow().getAttributes();
            windowparams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        	getWindow().setAttributes(windowparams);
        	getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        	camera_bg_params.height = RelativeLayout.LayoutParams.FILL_PARENT;
        	camera_bg_params.width = RelativeLayout.LayoutParams.FILL_PARENT;
        	camera_bg_params.topMargin = 0;
			camera_bg_params.bottomMargin = 0;
        	mCameraBgRelativeLayout.setLayoutParams(camera_bg_params);
			mCameraTitleRelativeLayout.setVisibility(View.GONE);
			mCameraBottomBarRelativeLayout.setVisibility(View.GONE);//隐藏底部bar试图
			mCameralistViewPager.setVisibility(View.GONE);//隐藏底部录像列表
			
			//重新设置中间等待界面的显示方式
        	wait_relayout_params.width = RelativeLayout.LayoutParams.FILL_PARENT;
        	wait_relayout_params.height = RelativeLayout.LayoutParams.FILL_PARENT;
			mCenterWaitRelativeLayout.setLayoutParams(wait_relayout_params);
			CommUtil.hideOrShowNavigationBar(this, true);
        }
    }

	/**
	 * One Date reused to format modification times, both in the worker-thread scan and in
	 * refreshVideo on the UI thread.
	 */
	Date d = new Date();
	/**
	 * Recordings of this cid, sorted newest first by sortList; the scan fills it on a worker
	 * thread and refreshVideo adds to it on the UI thread.
	 */
	List<LocalVideoBean> list = new ArrayList<LocalVideoBean>(0);

	/**
	 * Asks before leaving; confirming releases audio, decoder and stream, drops the media
	 * reference and finishes.
	 */
	void openDialog() {
		String notice = getResources().getString(R.string.alert_title);
		String msg = getResources().getString(
				R.string.warnning_quit_connection);
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(notice);
		builder.setMessage(msg);
		builder.setNeutralButton(R.string.cancel_btn,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						builder.create().dismiss();
					}

				});
		builder.setPositiveButton(R.string.ok_btn,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						builder.create().dismiss();
						releaseUi();
						media = null;
						finish();
					}

				});
		builder.show();
	}
	
	/**
	 * Not cancelable, so the OK button, which finishes the activity, is the only way out.
	 */
	void openDialogIndicateNoCamera() {
		String notice = getResources().getString(R.string.alert_title);
		String msg = getResources().getString(
				R.string.warnning_no_camera_connected_to_pc);
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(notice);
		builder.setMessage(msg);
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.ok_btn,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						builder.create().dismiss();
						finish();

					}

				});
		builder.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request 8000 is the album; on return the list and pages are emptied and the scan runs
		// again so the strip matches the files now on storage.
		if (requestCode == 8000) {
			list.clear();
			Views.clear();
			scannerToSD();
		}
	}



	/**
	 * -2 hides the sound progress bar, 0 leaves it unchanged, and any other value becomes its
	 * progress.
	 */
	private void updateDisplay_2(int progress) {
		if(progress == -2){//关闭播放声音的图标
			mSoundProgressBar.setVisibility(View.GONE);
		}else{
			if(progress != 0)
				mSoundProgressBar.setProgress(progress);
		}
	}

	// 显示给用户提示信息
	public void showToast(int stringid) {
		Toast.makeText(this, stringid, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Same effect as the openLiveStream broadcast.
	 */
	public void openlivestream(long streamid) {
		liveStreamId = streamid;
	}

	/**
	 * Same path as the initAudio broadcast: the description travels to handlerdisplay as message
	 * 7007, which creates the audio handler on the UI thread.
	 */
	public void initAudio(long decodeid, Object desc) {
		decoderId = decodeid;
		Message msg = this.handlerdisplay.obtainMessage();
		msg.what = 7007;
		msg.obj = desc;
		msg.sendToTarget();
	}

	@Override
	public void onCmdRequestStatus(long cmdId, int statusCode) {
		Log.d("cmd","req id:"+cmdId+",status:"+statusCode);
		
		// Results arriving after destruction are dropped.
		if(isDestory){
			return;
		}
		// 30004 is forwarded as is, success maps the known request ids to 1008 to 1011, and any
		// other status posts -1; all of these end in updateDisplay_2.
		switch (statusCode) {
		case 30004:// 无操作权限
			handlerdisplay.sendEmptyMessage(30004);
			break;
		case 0:// 成功
			if(cmdId==switchTorchCmd)
				handlerdisplay.sendEmptyMessage(1008);
			else if(cmdId==switchFrontRearCamCmd)
				handlerdisplay.sendEmptyMessage(1009);
			else if(cmdId==flipCmd)
				handlerdisplay.sendEmptyMessage(1010);
			else if(cmdId==switchCamColorModeCmd)
				handlerdisplay.sendEmptyMessage(1011);
			break;
		default:
			handlerdisplay.sendEmptyMessage(-1);
			break;
		}
	
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// 根据不同的触摸事件进行处理

		if (view.getId() == R.id.mic_image) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// 按下语音录制按钮
				getCurrentTime();
				action_down(event);
				break;
			case MotionEvent.ACTION_MOVE:
				// 滑动距离过大时取消发言
				action_move(event);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:

				action_up();

				return true;
			}
		}

		return true;
	}

	public void getCurrentTime() {

		downTime = System.currentTimeMillis();

	}

	/* 手指离开屏幕的处理 */
	public void action_up() {

		if (mCameraTitleRelativeLayout.getVisibility() != View.GONE) {
			
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			
		}

		if (System.currentTimeMillis() - downTime < 500) {

			showToast(R.string.warning_hold_to_talk_period_too_short);

		}
		touchUp();
	}

	/* 手指在屏幕点上时的处理 */
	@SuppressLint("NewApi")
	public void action_down(MotionEvent event) {
		try {

			mLastTouchX = event.getX();
			if (mCameraTitleRelativeLayout.getVisibility() != View.GONE) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
			mMicImageView.setBackgroundResource(R.drawable.videorecord_icon_micro_press);//点击时
			if (!isPlayAudioWithTalk) {
				mSoundImageView.setClickable(false);
				mSoundImageView.setBackgroundResource(R.drawable.sound_off_image);
			}
			
			if(audioHandler != null){
				if (!isPlayAudioWithTalk) {
					audioHandler.pauseAudioPlay();
				}

				audioHandler.resumeAudioRecord();
				
			}
		} catch (Exception e) {
			MobclickAgent.onEvent(this, "onTouchError");
		}
	}

	/* 手指在屏幕点上移动时的处理 */
	public void action_move(MotionEvent event) {

		try {
			// Example: pressing at x = 200 and dragging to x = 360 moves 160 px, more than 150, so
			// the talk ends and rotation is unlocked.
			if (Math.abs(mLastTouchX - event.getX()) > 150) {
				touchUp();
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			}
		} catch (Exception e) {
			MobclickAgent.onEvent(this, "onTouchError");
		}

	}

	/**
	 * Stores the stream id and decoder id from the app's own broadcasts; a missing extra yields 0.
	 * The noisy-audio action is received but does nothing.
	 */
	private final BroadcastReceiver broadCast = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals("com.taltavik.athome.camera.openLiveStream")) {

				liveStreamId = intent.getLongExtra("streamId", 0);

			} else if (intent.getAction().equals("com.taltavik.athome.camera.initAudio")) {

				decoderId = intent.getLongExtra("decoderId", 0);
				
				Message msg = handlerdisplay.obtainMessage();
				msg.what = 7007;
				msg.obj = intent.getSerializableExtra("desc");
				msg.sendToTarget();

			} else if (intent.getAction().equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {

				// 不做处理
			}

		}

	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean result = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				new Handler().postDelayed(new Runnable(){
					public void run() {
						if(Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1){//判断系统设置是否开启横竖屏切换
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
						}
						
					}
				}, 2000);
			}else{
				openDialog();
			}
			break;

		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}

	/**
	 * Looks in the local video directory on external storage for names containing "mp4" and the
	 * cid, recording size from available, modification time and a thumbnail for each, and then
	 * sorts. An empty or missing directory posts 0, and an exception or absent card posts 1; every
	 * path ends in showVideo.
	 */
	private void scannerToSD() {

		BitmapFactory.Options options = new BitmapFactory.Options();  
        options.inJustDecodeBounds = true;  
		if (FileUtil.checkSDCard()) {
			try {
				FileInputStream fi;

				String filePath = ConfigSetting.local_video_url;
				File files = new File(Environment.getExternalStorageDirectory(), filePath);

				if (files.exists()) {
					// Return a list of files.
					File[] file = files.listFiles();
					if (file.length > 0) {
						for (int i = 0; i < file.length; i++) {
							File temp = file[i];
							if (temp.getName().contains("mp4")&&temp.getName().contains(cid)) {
								fi = new FileInputStream(temp);
								LocalVideoBean localBean = new LocalVideoBean();
								localBean.setFileName(temp.getName());
								localBean.setFileSize(fi.available());
								d.setTime(temp.lastModified());
								localBean.setFileTime(sf.format(d.getTime()));
								localBean.setFilePath(temp.getAbsolutePath());
								localBean.setBitMap(CommUtil.getVideoImage(temp.getAbsolutePath()));
								list.add(localBean);
								fi.close();
							}
						}
						sortList();
					} else {

						handlerdisplay.sendEmptyMessage(0);// 处理4 显示暂无文件
															// 但还要隐藏正在加载的进度条
					}
				} else {
					handlerdisplay.sendEmptyMessage(0);// 处理4 显示暂无文件 但还要隐藏正在加载的进度条
				}
			} catch (Exception e) {
				handlerdisplay.sendEmptyMessage(1);
			}
		} else {
			handlerdisplay.sendEmptyMessage(1);// 处理5 显示sd卡不存在 但还要隐藏正在加载的进度条
		}
		

	}

	/**
	 * Sorts by the first 14 characters of the name, newest first: 20150401102030 comes before
	 * 20150331235959 because the comparison runs on bean2 against bean1. It then posts 2 so the UI
	 * thread redraws the strip.
	 */
	private void sortList() {

		Collections.sort(list, new Comparator<LocalVideoBean>() {

			@Override
			public int compare(LocalVideoBean bean1, LocalVideoBean bean2) {
				// 按文件名中的时间从大到小排列
				return bean2.getFileName().substring(0, 14).compareTo(bean1.getFileName().substring(0, 14));
			}
		});

		handlerdisplay.sendEmptyMessage(2);

	}

	/**
	 * Shows at most eight recordings, two per page. With 5 recordings, setGone hides cell index 5,
	 * pages 1 to 3 are added and cells 0 to 4 get a thumbnail or the default image and the time
	 * taken from the file name. An empty list clears and hides the pager.
	 */
	private void showVideo() {
		int shownCount = 0;//集合的元素个数
		if (list.size() > 0) {// 底部录像列表已经显示出来了

			mCameralistViewPager.setVisibility(View.VISIBLE);
			if(list.size() >= RoundedList.size()){
				shownCount = 8;
				setGone(shownCount);
				Views.clear();
				Views.add(mView1);
				Views.add(mView2);
				Views.add(mView3);
				Views.add(mView4);
			}else{
				shownCount = list.size();
				setGone(shownCount);
				if(shownCount <= 8 && shownCount > 6){//向后推移
					Views.clear();
					Views.add(mView1);
					Views.add(mView2);
					Views.add(mView3);
					Views.add(mView4);
				}else if(shownCount <= 6 && shownCount > 4){
					Views.clear();
					Views.add(mView1);
					Views.add(mView2);
					Views.add(mView3);
				}else if( shownCount <= 4 && shownCount > 2){
					Views.clear();
					Views.add(mView1);
					Views.add(mView2);
				}else if(shownCount <= 2){
					Views.clear();
					Views.add(mView1);
					// With one or two recordings, the cells of the second page are also hidden,
					// though that page is not added.
					RelativeList.get(2).setVisibility(View.INVISIBLE);
					RelativeList.get(3).setVisibility(View.INVISIBLE);
				}
			}
			myPagerAdapter.setViews(Views);// 提供适配器一个list 一充实显示列表
			myPagerAdapter.notifyDataSetChanged();
			for (int i = 0; i < shownCount; i++) {// 显示录像列表

				LocalVideoBean childEntity = list.get(i);
				
				if (childEntity.getBitMap() == null) {

					RoundedList.get(i).setImageResource(R.drawable.cloud_snap_default);

				} else {

					RoundedList.get(i).setImageBitmap(childEntity.getBitMap());

				}

				TextList.get(i).setText(formatVideoTime(childEntity.getFileName().substring(0, 14)));
			}

		} else {// 底部录像列表还没有显示出来

			Views.clear();
			myPagerAdapter.setViews(Views);// 提供适配器一个list 一充实显示列表
			myPagerAdapter.notifyDataSetChanged();
			mCameralistViewPager.setVisibility(View.GONE);

		}

	}

	/**
	 * Makes all eight cells visible and then hides only the cell right after the last recording,
	 * which for an odd count is the empty partner on the last page; for example, 3 recordings hide
	 * index 3.
	 */
	private void setGone(int shownCount) {
		for(int i = 0; i < 8; i++){
			RelativeList.get(i).setVisibility(View.VISIBLE);
		}
		if(shownCount < 8)
			RelativeList.get(shownCount).setVisibility(View.INVISIBLE);
		
	}

	/*
	 * 将mp4格式的时间 （20150401102030）---(2015-04-01 10:20:30)
	 */
	private String formatVideoTime(String date) {

		String result = "";

		result = DateUtil.dateString2dateString(date, "yyyyMMddHHmmss", "yyyy-MM-dd HH:mm:ss");

		return result;
	}

	

	/**
	 * Receives the location reply 999 requested in getSnapInfo and stores it with snapVideoName in
	 * the video database.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			Log.d("wlj", "msg.what=" + msg.what);
			switch (msg.what) {
			case 999:
				Bundle data = msg.getData();
				String location = data.getString("location");
				Log.d("wlj", "AtHome:location=" + location);
				vManager.newVideoSnapped(snapVideoName, location);
				break;
			default:
				break;
			}
		};
	};

	/**
	 * 刷新录像列表
	 */
	private void refreshVideo() {
		try {
			FileUtil.refreshContent(CameraListActivityGroup.this, tmpPath);

			File file = new File(tmpPath);
			LocalVideoBean localBean = new LocalVideoBean();
			localBean.setFileName(file.getName());
			FileInputStream fi = new FileInputStream(file);
			localBean.setFileSize(fi.available());
			d.setTime(file.lastModified());
			localBean.setFileTime(sf.format(d.getTime()));
			localBean.setFilePath(file.getAbsolutePath());
			localBean.setBitMap(CommUtil.getVideoImage(file.getAbsolutePath()));

			if (list.size() > 8) {
				list.remove(7);
				list.add(localBean);
			} else {
				list.add(localBean);
			}

			sortList();
			showToast(R.string.savevideo_succ);

			// 刷新完成后抓拍信息存入本地数据库
			snapVideoName = tmpPath.substring(tmpPath.lastIndexOf("/") + 1);
			getSnapInfo();

			isFirstRefresh = false;
			fi.close();
		} catch (Exception e) {
			e.printStackTrace();
			if (isFirstRefresh) {

				handlerdisplay.postDelayed(new Runnable() {

					@Override
					public void run() {
						isFirstRefresh = false;
						refreshVideo();
					}

				}, 1000);
			}
		}

	}

	// 录像文件名，与位置信息一起存入数据库
	private String snapVideoName;

	/**
	 * Points the shared CmdSetHandler at this class's handler and cid before requesting; the
	 * answer comes back as message 999.
	 */
	public void getSnapInfo() {
		/**
		 * 获取当前位置信息
		 */
		mCmd = CmdSetHandler.getInstance();
		mCmd.setHandler(handler);
		mCmd.setAvsCid(Long.valueOf(cid));
		mCmd.getLocation();

	}

	/**
	 * Each tick runs on the UI thread. It shows countdown-1, stops when countdown has reached 0,
	 * colors the first three ticks (16, 15, 14) grey and then decrements. Starting at 16, the tick
	 * at 15 s shows 0, and the tick at 16 s calls stopRecord, whose text replaces the -1 just
	 * shown.
	 */
	class MyTimerTask extends TimerTask {
		@Override
		public void run() {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					mCountdownTextView.setText(String.valueOf(countdown - 1));
					if (countdown <= 0) {
						stopRecord();
					}
					if (countdown >= SNAP_TIME - 2) {
						mCountdownTextView.setTextColor(0xff666666);
					} else {
						mCountdownTextView.setTextColor(0xff10cfea);
					}
					countdown--;
				}

			});
		}
	}

}
