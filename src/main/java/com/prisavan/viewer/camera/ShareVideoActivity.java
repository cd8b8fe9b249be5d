/*
 * Lets the user preview a recorded camera video, pick a category and a share platform, upload the
 * video and a JPEG thumbnail to an S3 bucket, register both with a find server, and then share the
 * returned link. onResume passes call(), which builds the thumbnail, to AsyncUtil.doAsync. The
 * share button starts UploadFileThread, which goes through the UploadFileToCloudStorage interface
 * to the S3 upload, and that upload in turn starts UploadFileToFindServerThread. A success reply
 * reaches myHandler as message 200, which builds the share URL and slides in the success panel.
 * Tapping that panel's image calls ShareSDKUtils and finishes the activity, while freshActivity
 * repaints the two selection fields after every click.
 */
package com.prisavan.viewer.camera;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.norsarix.AsyncUtil;
import com.norsarix.Callable;
import com.norsarix.CallbackMessage;
import com.http.SendToServerImplement;
import com.prisavan.viewer.camera.db.VideoInfoDBManager;
import com.prisavan.viewer.camera.interfaces.UploadFileToCloudStorage;
import com.prisavan.viewer.camera.monitor.R;
import com.prisavan.viewer.camera.utils.CommUtil;
import com.prisavan.viewer.camera.utils.CommonUtil;
import com.prisavan.viewer.camera.utils.Constants;
import com.prisavan.viewer.camera.utils.SHAEncrypt;
import com.prisavan.viewer.camera.utils.ShareSDKUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享视频
 * */
public class ShareVideoActivity extends BasicActivity implements View.OnClickListener,UploadFileToCloudStorage,Callable<String>,CallbackMessage<String>{

	private static String TAG ="ShareVideoActivity";
	
	private RelativeLayout mTitleRl;                     // 顶部导航栏
	private TextView title_name;                  // 顶部导航栏标题
	private RelativeLayout back_linlayout;         // 后退键
	
	private VideoView videoPlay;                          // 视频播放界面

	private EditText share_your_mind;                       // 分享用户输入的内容

	private ImageView share_wechat;                         // 分享到微信
	private ImageView share_tencent;                     // 分享到qq
	private ImageView sina_weibo;                         // 分享到新浪微博

	private String videoPath;            // 视频录制的存储绝对路径

	private Button jiu_cha;             // tag1
	private Button bao_guang;           // tag2
	private Button accident_break;      // tag3
	private Button beauty_sight;        // tag4
	
	
	private Button onkey_share;         // 立即分享按钮
	
	private InputMethodManager imm;

	/**
	 * Selected share platform. 0 means none, and 1 to 3 match the three platform icons as mapped
	 * in onClick. setChecked toggles it.
	 */
	private int snsPlatformIndex = 0;
	/**
	 * Category code 1 to 4 for the four tag buttons. It is sent to the find server as "0" plus the
	 * digit, so the default 4 becomes "04".
	 */
	private int videoTagChecked = 4 ;          // 视频分类：默认为“美景”
	
	/**
	 * Set from screenShotFile inside the find-server thread and sent as the thumbnail name.
	 */
	private String videoShotName;                         // 视频截屏文件名
	private File videoFile = null;                        // 视频文件
	private File screenShotFile = null;                   // 视频截屏文件
	/**
	 * Set to this activity in onCreate. UploadFileThread calls onStartUploadFileToCloudStorage
	 * through it, so it must be set before the share button is used.
	 */
	public UploadFileToCloudStorage mUploadFileToCloudStorageInterf = null;    // 上传文件到云存储接口
	private String uid;                                   // 用户uid
	
	private String cid;                                   // 摄像机编号
	private String nickName;                              // 摄像机昵称
	
	/**
	 * Read from VideoInfoDBManager on every onResume, keyed by the video's file name, and sent to
	 * the find server with the upload.
	 */
	private String location;                              // 视频所在地址
	/**
	 * Filled only when message 200 arrives and read when the success image is tapped, so it is
	 * empty until the find server has answered.
	 */
	private StringBuffer shareUrlStrBuf = new StringBuffer();    // 分享网址
	
	// 分享成功后的界面控件
	private View easy_share_success_item;                // 分享成功后的信息展示界面
	private ImageView full_screen_iv;                    // 背景图片
	private ImageView shareSuccessImageView;                    // 分享“完成”按钮
	private Animation push_bottom_in;                    // 分享成功后的动画显示效果
	
	/**
	 * Created during activity construction, so it handles messages on the main thread, and the
	 * worker threads post here to reach the views. Message 200 carries the find server's alarmid,
	 * and 201 comes from the one-shot timer task.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 200:
					dialog.dismiss();
					// For an alarmid of "123", the buffer ends up as findServerIP followed by
					// "/find/details.html?alarmId=123".
					shareUrlStrBuf.append(Constants.findServerIP);
					shareUrlStrBuf.append("/find/details.html?alarmId=");
					shareUrlStrBuf.append(msg.getData().getString("alarmid"));
					showShareResult();
				    break;
				    
				case 201:
					// Reveals and starts the video, then stops the timer, since the task is needed
					// only once.
					videoPlay.setVisibility(View.VISIBLE);
					videoPlay.start();
					timer.cancel();
					task.cancel();
					break;
				default:
					break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * onCreate schedules the task with a 1 ms delay. The task only posts message 201, so the
	 * actual view changes happen on the handler's thread.
	 */
	Timer timer = new Timer();
	TimerTask task = new TimerTask() {
        @Override
        public void run() {
            Message message = new Message();
            message.what = 201;
            myHandler.sendMessage(message);
        }
    };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_easy_share_video);
		cid = getIntent().getStringExtra("cid");
		uid = getIntent().getStringExtra("uid");
		nickName = getIntent().getStringExtra("nickName");
		videoPath = getIntent().getStringExtra("videoPath");
		Log.d("ShareDebug", "videoPath="+videoPath);
		initView();
		setListener();
		// Must follow initView, because message 201 touches videoPlay.
		timer.schedule(task, 1);
        
        // 上传文件到云存储
        mUploadFileToCloudStorageInterf = this;
 
        imm = (InputMethodManager)  getSystemService( 	
				Context.INPUT_METHOD_SERVICE);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			// Fullscreen--------------------
			WindowManager.LayoutParams windowparams = getWindow().getAttributes();
			// The bit operations add or remove only FLAG_FULLSCREEN and leave the other window
			// flags as they were.
			windowparams.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().setAttributes(windowparams);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			// 显示顶部导航栏
			mTitleRl.setVisibility(View.VISIBLE);
			// 显示视频分享内容编写区域
			share_your_mind.setVisibility(View.VISIBLE);
			// 视频播放暂停
			videoPlay.pause();
			// 显示手机底部系统导航栏
			CommUtil.hideOrShowNavigationBar(this, false);
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// Fullscreen--------------------
			WindowManager.LayoutParams windowparams = getWindow().getAttributes();
			// Landscape turns on full screen with no layout limits, then the video is stretched to
			// fill its LinearLayout parent and starts playing.
			windowparams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getWindow().setAttributes(windowparams);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			// 隐藏顶部导航栏
			mTitleRl.setVisibility(View.GONE);
			// 隐藏视频分享内容编写区域
			share_your_mind.setVisibility(View.GONE);
			// 视频铺满屏幕
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			videoPlay.setLayoutParams(params);
			// 视频播放
			videoPlay.start();
			// 隐藏手机底部系统导航栏
			CommUtil.hideOrShowNavigationBar(this, true);
		}
	}
	
	/**
	 * 初始化界面控件
	 */
	private void initView(){
		mTitleRl = (RelativeLayout) findViewById(R.id.share_title);
		back_linlayout = (RelativeLayout) findViewById( R.id.back_linlayout );
		title_name = (TextView) findViewById( R.id.title_name );
		title_name.setText(R.string.share_video_title);
		
		videoPlay = (VideoView)findViewById( R.id.share_video_play );
		// videoPath is read from the intent in onCreate just before initView runs, so the view
		// gets its source here.
		videoPlay.setVideoPath(videoPath);
		videoPlay.setMediaController(new MediaController(this) );
		videoPlay.requestFocus();
		
		share_your_mind = (EditText)findViewById( R.id.share_your_mind );
		
		jiu_cha = (Button)findViewById( R.id.jiu_cha );
		bao_guang = (Button)findViewById( R.id.bao_guang );
		accident_break = (Button)findViewById( R.id.accident_break );
		beauty_sight = (Button)findViewById( R.id.beauty_sight );
		
		onkey_share = (Button)findViewById( R.id.onkey_share );
		share_wechat = (ImageView)findViewById( R.id.share_wechat );
		share_tencent = (ImageView)findViewById( R.id.share_tencent );
		sina_weibo = (ImageView)findViewById( R.id.sina_weibo );
		
		easy_share_success_item = findViewById(R.id.easy_share_success_item);
		full_screen_iv = (ImageView) findViewById(R.id.full_screen_iv);
		push_bottom_in = AnimationUtils.loadAnimation(this, R.anim.push_bottom_in);
		// The done image is looked up inside the success panel, not in the whole window.
		shareSuccessImageView = (ImageView) easy_share_success_item.findViewById(R.id.share_success_iv);
	}
	
	/**
	 * 设置界面控件监听事件
	 */
	private void setListener(){
		// A tap anywhere on the root layout reaches onClick, which hides the soft keyboard.
		findViewById( R.id.whole_window ).setOnClickListener(this);
		back_linlayout.setOnClickListener(this);
		share_your_mind.setOnClickListener(this);
		
		jiu_cha.setOnClickListener(this);
		bao_guang.setOnClickListener(this);
		accident_break.setOnClickListener(this);
		beauty_sight.setOnClickListener(this);

		onkey_share.setOnClickListener(this);
		share_wechat.setOnClickListener(this);
		share_tencent.setOnClickListener(this);
		sina_weibo.setOnClickListener(this);
		full_screen_iv.setOnClickListener(this);
		shareSuccessImageView.setOnClickListener(this);
		
		videoPlay.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// Once the player is prepared, it is paused and put back at the first frame.
				videoPlay.pause();
				videoPlay.seekTo(0);
			}
		});
		
		videoPlay.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Rewinds when playback ends, so the next start begins from the first frame.
				videoPlay.seekTo(0);
			}
		});
	}
	
	/**
	 * 创建视频的截屏文件
	 */
	private void createShareVideoThumbnail(String path) {
		// Swaps the extension after the last dot for .jpg, so /x/clip.mp4 gives /x/clip.jpg. A
		// path with no dot makes substring throw. uploadVideoAndScreenShotfile rebuilds the same
		// name to find this file, so the two rules must stay in step.
		int lastDot = path.lastIndexOf(".");
		String pngPath = path.substring(0, lastDot) + ".jpg";
		File file = new File(pngPath);
		// An existing thumbnail is kept unchanged, and only a missing one is generated.
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try (FileOutputStream fos = new FileOutputStream(file)) {
				Bitmap bitmap = createVideoThumbnail(path);
				// Writes the JPEG at quality 50 out of 100.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fos);
				fos.flush();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Repaints the tag and platform buttons from the stored selection.
		this.freshActivity();
		
		// Passes this activity both as the Callable whose call() writes the thumbnail and as the
		// CallbackMessage, with 0 as the first argument.
		AsyncUtil.doAsync(0, this.getApplication(), this, this);
		// 查找视频拍摄地址
		String videoName = videoPath.substring(videoPath
				.lastIndexOf("/") + 1);
		VideoInfoDBManager videoInfoDBManager = new VideoInfoDBManager(
				this);
		location = videoInfoDBManager.getAddress(videoName);
	}

	public void freshActivity() {

		// Every tag and platform control is first reset to its plain look. Then only the controls
		// matching videoTagChecked and snsPlatformIndex are highlighted, so exactly one tag and at
		// most one platform show as selected.
		jiu_cha.setTextColor(Color.WHITE);
		jiu_cha.setBackgroundResource(R.drawable.use_in_share);
		bao_guang.setTextColor(Color.WHITE);
		bao_guang.setBackgroundResource(R.drawable.use_in_share);
		accident_break.setTextColor(Color.WHITE);
		accident_break.setBackgroundResource(R.drawable.use_in_share);
		beauty_sight.setTextColor(Color.WHITE);
		beauty_sight.setBackgroundResource(R.drawable.use_in_share);

		share_wechat.setImageResource(R.drawable.share_pengyouquan);
		share_tencent.setImageResource(R.drawable.share_qzone);
		sina_weibo.setImageResource(R.drawable.share_weibo);

		int color = 0xff10cfea;
		if (videoTagChecked == 1) {
			jiu_cha.setTextColor(color);
			jiu_cha.setBackgroundResource(R.drawable.use_in_share_checked);
		}
		if (videoTagChecked == 2) {
			bao_guang.setTextColor(color);
			bao_guang.setBackgroundResource(R.drawable.use_in_share_checked);
		}
		if (videoTagChecked == 3) {
			accident_break.setTextColor(color);
			accident_break.setBackgroundResource(R.drawable.use_in_share_checked);
		}
		if (videoTagChecked == 4) {
			beauty_sight.setTextColor(color);
			beauty_sight.setBackgroundResource(R.drawable.use_in_share_checked);
		}

		if (snsPlatformIndex == 1) {
			share_wechat.setImageResource(R.drawable.share_pengyouquan_focus);
		}
		if (snsPlatformIndex == 2) {
			share_tencent.setImageResource(R.drawable.share_qzone_focus);
		}
		if (snsPlatformIndex  == 3) {
			sina_weibo.setImageResource(R.drawable.share_weibo_focus);
		}
		
		// Forces both button groups to redraw with the new resources.
		super.findViewById(R.id.my_buttons).invalidate();
		super.findViewById(R.id.share_webs).invalidate();
	}

	@Override
	public void onClick(View v) {
		// These are separate ifs rather than else-if. A view has one id, so at most one branch
		// acts, and freshActivity at the end runs for every click.
		if (v.getId() == R.id.whole_window) {
			imm.hideSoftInputFromWindow(share_your_mind.getWindowToken(), 0);
		}
		if (v.getId() == R.id.back_linlayout) {
				onBackPressed();
		}
		// 设置视频分享内容所属分类
		if (v.getId() == R.id.jiu_cha) {
			videoTagChecked = 1;
		}
		if (v.getId() == R.id.bao_guang) {
			videoTagChecked = 2;
		}
		if (v.getId() == R.id.accident_break) {
			videoTagChecked = 3;
		}
		if (v.getId() == R.id.beauty_sight) {
			videoTagChecked = 4;
		}
		// 设置分享平台
		if (v.getId() == R.id.share_wechat) {
			// setChecked toggles, so tapping the already selected platform clears it.
			setChecked(1);
		}
		if (v.getId() == R.id.share_tencent) {
			setChecked(2);
		}
		if (v.getId() == R.id.sina_weibo) {
			setChecked(3);
		}
		if (v.getId() == R.id.onkey_share) {
			// The progress dialog is shown before the upload thread starts. Message 200 and each
			// failure path later dismiss it.
			progressDialog(R.string.share_video_dialog_title, true);
			new UploadFileThread().start();
		}

		// 点击"完成"：分享成功后
		if (v.getId() == R.id.share_success_iv) {
			// Empty text falls back to a default string, the same fallback the find-server thread
			// uses.
			String contentText = share_your_mind.getText().toString();
			if (CommonUtil.isEmpty(contentText)) {
				contentText = this.getResources().getString(R.string.share_video_note_minds);
			}
			// This local nickName comes from the userInfo preferences and hides the camera
			// nickname field for the rest of the block.
			String nickName = userInfo.getString("nickName", "");
			String shareURL = shareUrlStrBuf.toString();
			// With no platform selected (0), nothing is shared, but the activity still finishes.
			switch (snsPlatformIndex) {
			case 1:
				// 微信分享
				ShareSDKUtils.showShare(this, nickName, contentText, shareURL, "Wechat");
				Toast.makeText(this, "weicat", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				// 腾讯QQ分享
				ShareSDKUtils.showShare(this, nickName, contentText, shareURL, "QQ");
				Toast.makeText(this, "QQ", Toast.LENGTH_SHORT).show();
				break;
			case 3:
				// 新浪微博
				ShareSDKUtils.showShare(this, nickName, contentText, shareURL, "SinaWeibo");
				Toast.makeText(this, "SinaWeibo", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
			finish();
		}
		// 刷新界面
		this.freshActivity();
	}

	
	/**
	 * 判断选择的第三方应用
	 */
	private void setChecked(int index){
		// Choosing the same index again deselects it: 2 then 2 gives 0, and 2 then 3 gives 3.
		if(index == snsPlatformIndex)
			snsPlatformIndex = 0;
		else
			snsPlatformIndex = index;
		
	}
	/**
	 * 上传文件到find server后返回服务器分享码，展示分享成功界面
	 */
	private void showShareResult() {
		// 显示分享成功界面layout
		easy_share_success_item.startAnimation(push_bottom_in);
		// The panel enters with the push_bottom_in animation, and full_screen_iv is made visible
		// together with it.
		easy_share_success_item.setVisibility(View.VISIBLE);
		full_screen_iv.setVisibility(View.VISIBLE);
	}
	/**
	 * 上传视频、截屏文件到云存储服务器端
	 */
	private void uploadVideoAndScreenShotfile(){
		// Runs on UploadFileThread, so the network calls made by putObject stay off the main
		// thread.
		AWSCredentials credentials = null;
		try {
			credentials = new BasicAWSCredentials(
					Constants.MY_ACCESS_KEY_ID, Constants.MY_SECRET_KEY);
		} catch (Exception e) {
			// A failure while building the credentials is rethrown as an unchecked
			// AmazonClientException on the worker thread.
			throw new AmazonClientException("密钥认证有问题！", e);
		}
		AmazonS3 s3 = new AmazonS3Client(credentials);
		// 中国区域
		Region region = Region.getRegion(Regions.CN_NORTH_1);
		s3.setRegion(region);
		
		videoFile = new File(videoPath);
		// Rebuilds the thumbnail path with the same rule as createShareVideoThumbnail.
		// UploadFileToFindServerThread reads screenShotFile later, so it must be set here first.
		int lastDot = videoPath.lastIndexOf(".");
		screenShotFile = new File(videoPath.substring(0,lastDot) + ".jpg");

		String bucketName = "example-bucket";
		// 上传文件对应在bucket中的key
		String videoObjectKey = "share_pic/" + videoFile.getName();
		String screenShotPngObjectKey = "share_pic/" + screenShotFile.getName();
		try {
			// The video goes up before the thumbnail. Any exception from either put dismisses the
			// dialog, shows the failure toast and returns before the find-server step.
			s3.putObject(new PutObjectRequest(bucketName, videoObjectKey,
					new File(videoPath)));
			s3.putObject(new PutObjectRequest(bucketName, screenShotPngObjectKey,
					screenShotFile));
		} catch (AmazonServiceException ase) {
			System.out
					.println("Caught an AmazonServiceException, which means your request made it "
							+ "to Amazon S3, but was rejected with an error response"
							+ " for some reason.");
			//上传到服务器失败
			dialog.dismiss();
			this.showToast(R.string.share_video_response_failure);
			return;
		} catch (AmazonClientException ace) {
			System.out
					.println("Caught an AmazonClientException, which means the client encountered "
							+ "a serious internal problem while trying to communicate with S3, "
							+ "such as not being able to access the network.");
			//上传到服务器失败
			dialog.dismiss();
			this.showToast(R.string.share_video_response_failure);
			return;
		} catch (Exception e) {
			//上传到服务器失败
			dialog.dismiss();
			this.showToast(R.string.share_video_response_failure);
			return;
		}
		// Reached only when both puts have finished without an exception.
		new UploadFileToFindServerThread().start();
	}
	/**
	 * 上传文件到find服务器线程
	 */
	public class UploadFileToFindServerThread extends Thread {
		@Override
		public void run() {
				// 向find服务器发送json数据信息
				videoShotName = screenShotFile.getName();
				String contentTitle = share_your_mind.getText().toString();
				if (CommonUtil.isEmpty(contentTitle)) {
					contentTitle = ShareVideoActivity.this.getResources().getString(R.string.share_video_note_minds);
				}
				// 将视频和截屏文件信息通知find服务器
				String response = SendToServerImplement.getImplementInstance().uploadVideoAndPngInfoToFindServer(
						videoPath.substring(videoPath.lastIndexOf("/") + 1), videoShotName,
						nickName, "0" + videoTagChecked,location, contentTitle, cid, SHAEncrypt.bin2hex(uid));
				Log.d("ShareDebug","response="+response);
				if (response != null) {
					JSONObject json;
					try {
						json = new JSONObject(response);
						// Only code "1000" leads to message 200. Any other code, a null response
						// or a missing key closes the progress dialog and reports the failure.
						if ("1000".equals(json.getString("code"))) {
							// 上传服务器成功
							Message message = new Message();
							message.what = 200;
							Bundle retBundle = new Bundle();
							// The Bundle carries alarmid to the handler, which appends it to the
							// share URL.
							retBundle.putString("alarmid",json.getString("alarmid"));
							message.setData(retBundle);
							myHandler.sendMessage(message);
							return;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				dialog.dismiss();
				showToast(R.string.share_video_response_failure);
		}
	}
	/**
	 * 上传文件到云存储线程
	 */
	public class UploadFileThread extends Thread{
		@Override
		public void run() {
			// Runs off the main thread and calls back into this activity through the interface
			// field set in onCreate.
			mUploadFileToCloudStorageInterf.onStartUploadFileToCloudStorage();
		}
	}
	/**
	 * 创建并返回缩略图对象
	 */
	private Bitmap createVideoThumbnail(String filePath) {
		// The retriever is reached by reflection, so each of its methods is looked up by name at
		// run time.
		final String CLASS_NAME = "android.media.MediaMetadataRetriever";
        Bitmap bitmap = null;
        Class<?> clazz = null;

        Object instance = null;
        try {

            clazz = Class.forName(CLASS_NAME);

            instance = clazz.newInstance();
            Method method = clazz.getMethod("setDataSource", String.class);
            method.invoke(instance, filePath);


            // On API 9 or lower, captureFrame is used. Newer levels first try the file's embedded
            // picture and fall back to getFrameAtTime with no arguments.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD) { // 9
                bitmap = (Bitmap) clazz.getMethod("captureFrame").invoke(instance);
            } else {
                byte[] data = (byte[]) clazz.getMethod("getEmbeddedPicture").invoke(instance);


                if (data != null) {

                    bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    // An embedded picture is returned at once, and the finally block still
                    // releases the retriever.
                    return bitmap;
                }

                bitmap = (Bitmap) clazz.getMethod("getFrameAtTime").invoke(instance);
            }
        } catch (IllegalArgumentException ex) {

        } catch (RuntimeException ex) {

        } catch (InstantiationException ex) {
        	// Reflection failures are logged here, while IllegalArgumentException and other
        	// RuntimeExceptions above are dropped without a log. In every failure case bitmap
        	// stays null unless a frame was already obtained.
        	Log.e(TAG,"createVideoThumbnail", ex);
        } catch (InvocationTargetException ex) {
        	Log.e(TAG,"createVideoThumbnail", ex);
        } catch (ClassNotFoundException ex) {
        	Log.e(TAG,"createVideoThumbnail", ex);
        } catch (NoSuchMethodException ex) {
        	Log.e(TAG,"createVideoThumbnail", ex);
        } catch (IllegalAccessException ex) {
        	Log.e(TAG,"createVideoThumbnail", ex);
        } finally {
            try {
                if (instance != null) {
                    // release is invoked whenever an instance was created, whatever happened
                    // before, and any error it throws is ignored.
                    clazz.getMethod("release").invoke(instance);
                }
            } catch (Exception ignored) {
            }
        }
		// Returns null when no picture or frame could be obtained.
		return bitmap;
	}
	@Override
	public void onStartUploadFileToCloudStorage() {
		// Entry point reached from UploadFileThread through mUploadFileToCloudStorageInterf.
		uploadVideoAndScreenShotfile();
	}

	/**
	 * Completion callback registered through AsyncUtil.doAsync. The value it receives is not used.
	 */
	@Override
	public void onComplete(int requestid, String pCallbackValue) {
		
	}

	@Override
	public String call() throws Exception {
		// Writes the .jpg next to the video, which the upload step later sends. onComplete ignores
		// the result, so null is returned.
		createShareVideoThumbnail(videoPath);
		return null;
	}
}
