/*
 * Wraps the viewer SDK as a process-wide singleton. The first getInstance call loads the native
 * libraries, initialises the SDK, registers this object for login and streamer-info callbacks, and
 * starts login. Login results are stored in the static connectStatus, passed to an optional
 * ConnectSdkCallback, and, on success, the local CID is saved to shared preferences. Streamer info
 * updates and session state changes refresh AvsInfoCache entries keyed by the streamer id as a
 * string, and some of them are also announced as broadcasts with a "cid" extra.
 */
package com.prisavan.viewer.camera.Communication;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.prisavan.viewer.camera.dao.AvsInfoCache;
import com.prisavan.viewer.camera.utils.AppUtil;
import com.prisavan.viewer.camera.utils.CommUtil;
import com.taltavik.rvs.viewer.Viewer;
import com.taltavik.rvs.viewer.callback.StreamerInfoUpdateCallback;
import com.taltavik.rvs.viewer.callback.ViewerCallback;
import com.taltavik.rvs.viewer.constant.LoginError;
import com.taltavik.rvs.viewer.constant.LoginState;
import com.taltavik.rvs.viewer.constant.RvsSessionState;
import com.taltavik.rvs.viewer.constant.StreamerInfoType;

public class AtHomeCommunication implements ViewerCallback,
		StreamerInfoUpdateCallback {
	/**
	 * Created by the first getInstance call; the context passed on any later call is ignored.
	 */
	private static AtHomeCommunication instance;
	private Context context;
	private ConnectSdkCallback connectSdkCallback;
	/**
	 * Holds the int value of the latest LoginState seen in onLoginResult, and stays 0 until the
	 * first result arrives.
	 */
	public static int connectStatus = 0;
	private SharedPreferences userInfo;

	public static AtHomeCommunication getInstance(Context context) {
		if (instance == null) {
			instance = new AtHomeCommunication(context);
		}
		return instance;
	}

	private AtHomeCommunication(Context context) {
		 // The native libraries must be loaded before the first Viewer call below.
		 loadLib();
		this.context = context;
		userInfo = context.getSharedPreferences("", Context.MODE_PRIVATE);
		// 初始化SDK
		Viewer.getViewer().init(context, CommUtil.getVersionName(context),
				AppUtil.getConfigPath(context), AppUtil.getCachePath(context));
		// 关闭sdk的日志
		Viewer.getViewer().setDebugEnable(false);
		// 设置登录信息
		Viewer.getViewer().setLoginInfo("YOUR_COMPANY_ID",
				0L, "YOUR_APP_ID", "");
		// 设置监听
		Viewer.getViewer().getStreamerInfoMgr().setStreamerInfoUpdateCallback(this);
		Viewer.getViewer().setCallBack(this);
		// Login starts only after both callbacks are registered, so its first result reaches
		// onLoginResult.
		Viewer.getViewer().login();

	}
	public void destory(){
		Viewer.getViewer().destroy();
	}
	public void setLocalIp(){
		Viewer.getViewer().setLocalIp(context);
	}
	public void setCallback(ConnectSdkCallback connectSdkCallback) {
		this.connectSdkCallback = connectSdkCallback;
	}

	/**
	 * If a library is missing, System.loadLibrary throws UnsatisfiedLinkError, and the constructor
	 * fails before the SDK is initialised.
	 */
	void loadLib() {
		System.loadLibrary("gnustl_shared");
		System.loadLibrary("ffmpeg");
		System.loadLibrary("avdecoder");

		System.loadLibrary("sdk30");
		System.loadLibrary("viewer30");
	}

	@Override
	public void onLoginResult(LoginState authState,int progressRate, LoginError authError) {
		// connectStatus is set before the listener is called, so the listener can already read the
		// new value.
		connectStatus = authState.intValue();
		if (connectSdkCallback != null) {
			connectSdkCallback.onLoginResult(authState,progressRate, authError);
		}
		// On CONNECTED the CID is read from the SDK, not from the arguments; commit writes it
		// synchronously.
		if (authState == LoginState.CONNECTED) {
			userInfo.edit()
					.putString("local_cid", Long.toString(Viewer.getViewer().getCID()))
					.commit();
		}
	}

	@Override
	public void onUpdateCID(long cid) {
		// Uses the same "local_cid" key as onLoginResult, so the most recent write wins.
		userInfo.edit().putString("local_cid", Long.toString(cid))
		.commit();
	}

	@Override
	public void onStreamerInfoUpdate(long streamerId,
			StreamerInfoType infoType) {
		switch (infoType) {
		case STREAMERINFO:
			// 基本信息更新
			Object streamerInfo = AvsInfoCache
					.getInstance().resetAvsBasicInfo(
							String.valueOf(streamerId));
			// When the cache yields nothing for this id, no update broadcast is sent.
			if (streamerInfo == null) {
				break;
			} else {
				Intent intent = new Intent(
						"com.taltavik.athome.camera.update.avsnInfo");
				intent.putExtra("cid", String.valueOf(streamerId));
				context.sendBroadcast(intent);
			}
			break;
		// Record-info updates only refresh the cache and send no broadcast.
		case TIMERECORDINFO:
			// 时间录像存储信息更新
			AvsInfoCache.getInstance().resetAvsTimeRecordInfo(
					String.valueOf(streamerId));
			break;
		case ALARMRECORDINFO:
			// 报警录像存储信息更新
			AvsInfoCache.getInstance().resetAvsAlarmRecordInfo(
					String.valueOf(streamerId));
			break;

		default:
			break;
		}
	

	}

		@Override
		public void onSessionStateChange(long remoteID, RvsSessionState sessionState) {
			// Every state except CONNECTED counts as disconnected in the cache, while the
			// broadcast carries the raw state int under "connected".
			boolean isConnected = false;
			if(sessionState==RvsSessionState.CONNECTED){
				isConnected =true;
			}
			 AvsInfoCache.getInstance().setCidConnectStatus(String.valueOf(remoteID), isConnected);
			 Intent intent = new Intent("com.taltavik.athome.camera.avs.session.state");
			 intent.putExtra("cid", String.valueOf(remoteID));
			 intent.putExtra("connected", sessionState.intValue());
			context.sendBroadcast(intent);
		}
	
	

}
