/*
 * Single shared entry point that owns the native base, auth and device-info objects plus the
 * Command, Media and StreamerInfoMgr helpers. Callers run init first, then setLoginInfo, which
 * starts the CbpSys message loop, initialises the helpers and subscribes to source pids 0 and 15,
 * and only then login or the streamer calls. Messages from the loop arrive in onRecvMsg and are
 * routed by source pid and message id into ViewerCallback or StreamerStateListener calls, or into
 * persisting the symbol. destroy unwinds registration, helpers, callbacks, loop and native system
 * in that order.
 */
package com.taltavik.rvs.viewer;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.taltavik.cbp.CbpMessage;
import com.taltavik.cbp.CbpSys;
import com.taltavik.cbp.CbpSysCb;
import com.taltavik.rvs.jni.NativeAuth;
import com.taltavik.rvs.jni.NativeBase;
import com.taltavik.rvs.jni.NativeDeviceInfo;
import com.taltavik.rvs.viewer.callback.LanSearchCallback;
import com.taltavik.rvs.viewer.callback.StreamerStateListener;
import com.taltavik.rvs.viewer.callback.ViewerCallback;
import com.taltavik.rvs.viewer.constant.LoginError;
import com.taltavik.rvs.viewer.constant.LoginState;
import com.taltavik.rvs.viewer.constant.RvsSessionState;
import com.taltavik.rvs.viewer.constant.StreamerConfigState;
import com.taltavik.rvs.viewer.constant.StreamerPresenceState;
import com.taltavik.rvs.viewer.util.AppUtil;
import com.taltavik.rvs.viewer.util.NetUtil;
import com.taltavik.rvs.viewer.util.SymbolPersistTool;

public final class Viewer implements CbpSysCb{
	private final static String TAG = "Viewer";
	
	private StreamerInfoMgr streamerInfoMgr;
	/**
	 * Re-sends the current local IP to native auth on every connectivity-change broadcast.
	 */
	private BroadcastReceiver connectionChangeReceiver = new BroadcastReceiver() {
		
		@SuppressLint("NewApi")
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i(TAG, "network changed...");
			setLocalIp(context);
		}
	};
	/**
	 * Created on the first getViewer call and returned on every later call.
	 */
	private static Viewer instance = null;
	private Context appContext = null;
	private String appVersion = null;
	/**
	 * Set only after a successful registration, so init cannot register the receiver twice and
	 * destroy only unregisters what was registered.
	 */
	private boolean registRecerver = false;
	private Command command;
	private Media media;
	private NativeBase nativeBase;
	private NativeAuth nativeAuth;
	private NativeDeviceInfo nativeDevice;
	private ViewerCallback viewerCallback;
	private StreamerStateListener streamerStateListener;

	private Viewer(){
		nativeBase = new NativeBase();
		nativeAuth = new NativeAuth();
		// Device info comes from a shared instance, while the other native and helper objects are
		// created fresh for this Viewer.
		nativeDevice = NativeDeviceInfo.getInstance();
		command = new Command();
		media = new Media();
		streamerInfoMgr = new StreamerInfoMgr();
	}

	public static Viewer getViewer(){
		if(instance == null){
			instance = new Viewer();
		}
		return instance;
	}

	public Command getCommand(){
		return command;
	}

	public Media getMedia(){
		return media;
	}
	public StreamerInfoMgr getStreamerInfoMgr(){
		return streamerInfoMgr;
	}
	
	/**
	 * 初始化sdkviewer
	 * @param appVersion 应用的版本号
	 * @param configPath 配置文件目录
	 * @param cachePath 缓存目录
	 * @return true，初始化成功，否则初始化失败
	 */
	public boolean init(Context context, String appVersion, String configPath, String cachePath){
		boolean isSuccess = true;
		this.appContext = context;
		this.appVersion = appVersion;
		SymbolPersistTool.init(context);
		// A sysInit result of 0 means success; any other code returns false and skips the receiver
		// registration.
		int result = nativeBase.sysInit(configPath, cachePath);
		if(result != 0){
			isSuccess = false;
		}else{
			if(!registRecerver){
				// Registered on the application context, so the receiver is tied to the app rather
				// than to the context passed in.
				appContext.getApplicationContext().
				registerReceiver(connectionChangeReceiver,
						new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
				registRecerver = true;
			}
			Log.d(TAG, "sdk init success");
		}
		return isSuccess;
	}
	public void destroy(){
		if(this.registRecerver){
			// A failed unregister is only logged, and the flag is cleared either way so a later
			// init can register again.
			try{
				appContext.getApplicationContext().
				unregisterReceiver(connectionChangeReceiver);
			}catch(Exception e){
				Log.e(TAG, "unregisterReceiver fail");
			}
			registRecerver = false;
		}
		command.destroy();
		media.destroy();
		nativeAuth.destroy();
		// Removes the pid 0 and 15 subscriptions that setLoginInfo added before stopping the loop;
		// the native system is torn down last.
		CbpSys.unregisterCallBack(0, this);
		CbpSys.unregisterCallBack(15, this);
		CbpSys.destroyMsgLoop();
		nativeBase.sysDestroy();
	}
	
	/**
	 * 设置账号登陆信息，在登陆之前需要设置登陆信息。并且在{@link Viewer#init(Context, String, String, String)} 成功之后才可以设置
	 * @param companyid 公司ＩＤ
	 * @param comapnykey 公司key
	 * @param appid 应用的ＩＤ
	 * @param license 应用的license
	 */
	public void setLoginInfo(String companyid, long comapnykey, String appid, String license){
		// Reads the symbol that a login message 3 saved earlier; null ids and license become empty
		// strings and the key is passed as decimal text.
		String symbol = SymbolPersistTool.getAvsSymbol();
		if(companyid == null){
			companyid = "";
		}
		if(appid == null){
			appid = "";
		}
		if(license == null){
			license = "";
		}
		nativeAuth.setAuthInfo(companyid, String.valueOf(comapnykey), appid, license, symbol);
		// The message loop starts before the helpers initialise and before this object subscribes,
		// so calling this again repeats every one of these steps.
		CbpSys.initMsgLoop();
		nativeAuth.init();
		command.init();
		media.init();
		streamerInfoMgr.init();
		CbpSys.registerCallBack(0, this);
		CbpSys.registerCallBack(15, this);
		// Uses the context stored by init, so init must have run first.
		setLocalIp(appContext);
		nativeDevice.setLanguage(AppUtil.getDefaultRvsLanguage());
        nativeDevice.setOsVersion("Android-" + Build.VERSION.RELEASE);
	}
    /**
     *
     * @return 当前sdk的版本号
     */
    public String getRvsVersion(){
        return nativeBase.getSDKVersion();
    }

    /**
     *
     * @return 设备CID，如果为0表示尚未获取到有效的CID
     */
    public long getCID(){
        // Returns 0 when the native CID is null, empty or contains any non-digit character.
        return !TextUtils.isEmpty(nativeDevice.getCid()) && TextUtils.isDigitsOnly(nativeDevice.getCid())
                ? Long.valueOf(nativeDevice.getCid()) : 0;
    }
    /**
     * 设置回调
     */
    public void setCallBack(ViewerCallback viewerCallback){
    	this.viewerCallback = viewerCallback;
    }
    public void setPushToken(String pushToken){
    	nativeDevice.setPushToken(pushToken);
    }
    public void setStreamerStateListener(StreamerStateListener listener){
    	this.streamerStateListener = listener;
    }
    /**
     * 登录服务器
     */
    public void login(){
    	nativeAuth.start();
    }
    /**
     * 注销登陆
     */
    public void logout(){
    	nativeAuth.stop();
    }
    /**
     * 
     * @param streamerCID 將要连接的设备CID
     * @param userName 将要连接的设备的访问用户名
     * @param password 将要连接的设备的访问密码
     */
    public boolean connectStreamer(long streamerCID, String userName, String password){
    	int result = nativeAuth.setAvsCid(streamerCID, userName, password);
    	// A native result of 0 becomes true and any other code false; disconnect and cloud
    	// activation map results the same way.
    	return result == 0;
    }
    /**
     * 断开连接
     * @param streamerCID 将要断开的设备CID
     */
    public boolean disconnectStreamer(long streamerCID){
    	int result = nativeAuth.delAvsCid(streamerCID);
    	return result == 0;
    }
    /**
     * 局域网搜索设备
     */
    public void lanSearchStreamer(LanSearchCallback lanSearchCallback){
    	// The callback is attached before the search starts so it is in place for the results.
    	nativeAuth.setLanSearchResultCallback(lanSearchCallback);
    	nativeAuth.startLansearch();
    }
    /**
     * 校验本机和该CID的设备是否处于同一局域网.
     * @param streamerCID 要校验的CID.
     */
    public boolean checkSameLanNetwork(long streamerCID){
    	return nativeAuth.checkSameLanNetWork(streamerCID);
    }
    /**
     * 激活设备存储云服务
     */
    public boolean activateCloudService(long streamerCID){
    	int result = nativeAuth.setCloudBegin(streamerCID);
    	return result == 0;
    }
    /**
     * 开启调试输出
     */
    public void setDebugEnable(boolean debugEnable){
    	nativeBase.enableDebug(debugEnable);
    }
    public void closeLog(){
    	nativeBase.closeLog();
    }

	@Override
	public int onRecvMsg(CbpMessage uspMsg) {
		// Only source pids 0 and 15 are handled; other messages are ignored, and 0 is returned in
		// every case.
		switch(uspMsg.getSrcPid()){
		case 0:
			handleBaseMsg(uspMsg);
			break;
		case 15:
			handleLoginMsg(uspMsg);
			break;
		}
		return 0;
	}
	private void handleBaseMsg(CbpMessage uspMsg){
		switch(uspMsg.getMsgID()){
		case 6:
			if(viewerCallback != null){
				// Message 6 carries the CID as decimal text in field 6.
				viewerCallback.onUpdateCID(Long.valueOf(uspMsg.getStr(6)));
			}
			break;
		}
	}

	private void handleLoginMsg(final CbpMessage uspMsg){
		switch(uspMsg.getMsgID()){
		case 0:
			if(viewerCallback != null){
				// Login state is read from field 0 with default 0; the whole case is skipped when
				// no callback is set, so the version is then not sent either.
				LoginState loginState = LoginState.valueOfInt(uspMsg.getUI(0, 0));
				// The app version is sent only once the state is CONNECTED and only if init
				// supplied one.
				if (loginState == LoginState.CONNECTED && appVersion != null) {
					//登录成功后才设置版本号.
					nativeDevice.setVersion(appVersion);
				}
				viewerCallback.onLoginResult(loginState, uspMsg.getUI(1, 0), LoginError.valueOfInt(uspMsg.getUI(2, 0)));
			}
			break;
		case 1:
			if(viewerCallback != null){
				// Field 0 is the 64-bit session target id and field 1 the state, defaulting to -1
				// when absent.
				viewerCallback.onSessionStateChange(uspMsg.getXXLSIZE(0, 0), RvsSessionState.vauleOfInt(uspMsg.getUI(1, -1)));
			}
			break;
		case 3:
			// Saved regardless of any listener, so the next setLoginInfo passes this symbol to
			// native auth.
			SymbolPersistTool.saveAvsSymbol(uspMsg.getStr(0));
			break;
		case 4:
			if(streamerStateListener != null){
				// Messages 4 and 5 share one layout: field 0 holds the streamer id and field 1 the
				// state code.
				long streamerId = uspMsg.getXXLSIZE(0, 0);
				int state = uspMsg.getUI(1, 0);
				streamerStateListener.onStreamerConfigState(streamerId, StreamerConfigState.valueOfInt(state));
			}
			break;
		case 5:
			if(streamerStateListener != null){
				long streamerId = uspMsg.getXXLSIZE(0, 0);
				int state = uspMsg.getUI(1, 0);
				streamerStateListener.onStreamerPresenceState(streamerId, StreamerPresenceState.valueOfInt(state));
			}
			break;
		}
	}
	
	@SuppressLint("NewApi")
	public void setLocalIp(Context context){
		// The IP is taken from NetUtil at call time, both on login setup and on each network
		// change.
		nativeAuth.setLoacalIp(NetUtil.getLocalIp());
	}

}
