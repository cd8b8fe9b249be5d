/*
 * Splash screen that shows full-screen for _splashTime milliseconds and then opens MainActivity.
 * Before that it fills the static ConfigSetting fields with the market link, the storage folder
 * names and the app and user-system types read from manifest meta-data, and saves them. It also
 * starts the analytics, feedback and share libraries, writes the app logo to external storage, and
 * begins preloading the X5 web core both in-process and through FirstLoadingX5Service. The delayed
 * hand-off checks isDestory, so a splash that is destroyed early never starts MainActivity.
 */
package com.prisavan.viewer.camera;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import cn.sharesdk.framework.ShareSDK;

import com.prisavan.viewer.camera.Communication.AtHomeCommunication;
import com.prisavan.viewer.camera.monitor.R;
import com.prisavan.viewer.camera.utils.CommUtil;
import com.prisavan.viewer.camera.utils.CommonUtil;
import com.prisavan.viewer.camera.utils.ConfigSetting;
import com.prisavan.viewer.camera.utils.CrashHandler;
import com.prisavan.viewer.camera.utils.FirstLoadingX5Service;
import com.prisavan.viewer.camera.utils.X5WebView;
import com.tencent.smtt.sdk.QbSdk;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.push.FeedbackPush;

import java.io.File;
import java.io.FileOutputStream;

public class LoadingActivity extends BasicActivity
{
	/**
	 * Delay in milliseconds before the hand-off to MainActivity.
	 */
	protected int _splashTime = 3000;

	/**
	 * Set in onDestroy and read by the delayed runnable.
	 */
	private boolean isDestory = false;

	/**
	 * Assigned in onCreate before preinitX5WebCore, because both the X5 callback and
	 * preinitX5WithService use it.
	 */
	private Context mContext = null;

	// x5内核初始化接口
	private QbSdk.PreInitCallback myCallback = new QbSdk.PreInitCallback()
	{

		@Override
		public void onViewInitFinished()
		{
			// Builds one X5WebView on this activity's context once the X5 views are ready; the
			// instance is not kept.
			new X5WebView(mContext);
		}

		@Override
		public void onCoreInitFinished()
		{

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The no-title feature must be requested before super.onCreate and setContentView take
		// effect.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		mContext = this;
		AnalyticsConfig.enableEncrypt(true);
		this.setContentView(R.layout.activity_loading_splash);

		this.getWindow().setFormat(PixelFormat.TRANSLUCENT);

		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// saveConfigInfo only saves when market_url is non-empty, so this assignment has to come
		// before the saveConfigInfo call further down.
		ConfigSetting.market_url = "market://details?id=com.prisavan.viewer.camera.monitor";

		// These folder names are relative to external storage; LocalAlbumFragment, for example,
		// resolves local_video_url under getExternalStorageDirectory.
		ConfigSetting.local_video_url = "prisavan_viewer/video";
		ConfigSetting.local_icon_url = "prisavan_viewer/icon";
		ConfigSetting.local_apk_url = "prisavan_viewer/downLoad";
		ConfigSetting.local_cidicon_url = "prisavan_viewer/cidIcon";
		ConfigSetting.local_png_url = "prisavan_viewer/png";
		try
		{
			ApplicationInfo appInfo = this.getPackageManager()
					.getApplicationInfo(getPackageName(),
							PackageManager.GET_META_DATA);
			Bundle metaData = appInfo.metaData;
			// If metaData is null or a key is missing or not numeric, the exception is caught
			// below and the earlier ConfigSetting values stay as they were.
			ConfigSetting.app_type = Integer.parseInt(metaData.get("APP_TYPE").toString());
			ConfigSetting.user_system = Integer.parseInt(metaData.get("USER_SYSTEM").toString());
		}catch (Exception e)
		{
			e.printStackTrace();
		}
		isShowNetWorkDialog = false;

		AtHomeCommunication.getInstance(this);

		FeedbackPush.getInstance(LoadingActivity.this).init(false);
		// The crash handler is set only on the current thread, which here is the main thread.
		Thread.currentThread().setUncaughtExceptionHandler(new CrashHandler());
		this.saveConfigInfo();
		new Handler().postDelayed(new Runnable()
		{

			public void run()
			{
				if (!LoadingActivity.this.isDestory)
				{
					Intent i = new Intent();

					// 表示存在帐号
					LoadingActivity.this.userInfo.edit()
							.putBoolean("hasUserAccount", true).commit();
					i.setClass(LoadingActivity.this, MainActivity.class);
					LoadingActivity.this.startActivity(i);
					LoadingActivity.this.overridePendingTransition(
							R.anim.default_anim_in, R.anim.default_anim_out);
					// The splash is finished so that Back from MainActivity does not return to it.
					LoadingActivity.this.finish();
				}
			}
		}, _splashTime);

		ShareSDK.initSDK(this);


		//将应用图标保存为本地 logo_image.jpg
		initImagePath();


		//预加载x5内核
		preinitX5WebCore();

		preinitX5WithService();



	}

	private void initImagePath() {
		try {
			// The fixed path matches local_png_url. The logo is written only when the file is
			// missing, so once written it is never replaced, and any failure, such as having no
			// storage access, is only logged.
			File file = new File(Environment.getExternalStorageDirectory()+"/prisavan_viewer/png/logo_image.jpg");
			if (!file.exists()){
				file.getParentFile().mkdirs();
				file.createNewFile();
				Bitmap pic = BitmapFactory.decodeResource(getResources(), R.drawable.applicationlogo);
				FileOutputStream fos = new FileOutputStream(file);
				// The logo is encoded as JPEG at quality 100 into the file that was just created.
				pic.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush( );
				fos.close();
			}
		}catch (Throwable t){
			t.printStackTrace();
		}
	}

	private void saveConfigInfo()
	{
		if (CommonUtil.notEmpty(ConfigSetting.market_url))
		{
			SharedPreferences configInfo = this.getSharedPreferences("configInfo", MODE_PRIVATE);
			CommUtil.saveConfig(configInfo);
		}
	}

	public void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onEvent(this, "App_Launch");
	}

	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		this.isDestory = true;
	}


	// 内核尚未初始化时预初始化X5内核
	private void preinitX5WebCore()
	{
		// preInit is skipped when the TBS core is already initialised, so myCallback fires only on
		// launches that really start the core.
		if (!QbSdk.isTbsCoreInited()){
			QbSdk.preInit(this, myCallback);// 设置X5初始化完成的回调接口
		}

	}
	//调用startService启动服务并开始预加载TBS内核
	private void preinitX5WithService()
	{
		// The preload service is started on every launch, alongside the in-process preInit.
		Intent intent = new Intent(mContext, FirstLoadingX5Service.class);
		startService(intent);
	}

}
