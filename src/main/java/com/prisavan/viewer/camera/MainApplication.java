/*
 * Application object that holds state shared across screens. This covers the app context in a
 * static field, registered activities for a bulk finish, the network type, an auth string, screen
 * size and a camera-sync flag. onCreate records the Wi-Fi state and points the server addresses in
 * Constants at one of two sets, chosen by the release_version boolean resource.
 */
package com.prisavan.viewer.camera;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import com.prisavan.viewer.camera.monitor.R;
import com.prisavan.viewer.camera.utils.Constants;
import com.prisavan.viewer.camera.utils.NetWorkUtil;

import java.util.LinkedList;
import java.util.List;

public class MainApplication extends Application {
	/**
	 * Set in onCreate; getContext returns null before then.
	 */
	private static Context context;
	public static int ww;

	private List<Activity> activityList = new LinkedList<Activity>();
	/**
	 * Changed in onCreate only when the current connection is Wi-Fi; otherwise it stays 0 until
	 * setNetwork_type is called.
	 */
	private int network_type = 0x00;

	private String memberAuth;

	public int width;
	public int height;
	/*
	 * 是否需要同步服务端的摄像头数据
	 */
	public boolean needSyncCids = false;

	public String getMemberAuth() {
		return memberAuth;
	}

	public void setMemberAuth(String memberAuth) {
		this.memberAuth = memberAuth;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public boolean isNeedSyncCids() {
		return needSyncCids;
	}

	public void setNeedSyncCids(boolean needSyncCids) {
		this.needSyncCids = needSyncCids;
	}

	public int getNetwork_type() {
		return network_type;
	}

	public void setNetwork_type(int network_type) {
		this.network_type = network_type;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
		if (NetWorkUtil.getNetType(this) == ConnectivityManager.TYPE_WIFI) {
			network_type = NetWorkUtil.netWorkIsAvailable(this);
		}
		if (context.getResources().getBoolean(R.bool.release_version)) {
			Constants.userAuthenticationIP = "http://203.0.113.10:8190";
			Constants.findServerIP = "http://203.0.113.10:28080";
			Constants.illegalReportServerIP = "http://203.0.113.10:38080";
		}
		else {
			Constants.userAuthenticationIP = "http://203.0.113.20";
			Constants.findServerIP = "http://203.0.113.20";
			Constants.illegalReportServerIP = "http://203.0.113.20";
		}
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/**
	 * Finishes each activity passed to addActivity; the list keeps its entries afterward.
	 */
	public void exit() {
		for (Activity activity : activityList) {
			activity.finish();
		}
	}

	public static Context getContext() {
		return MainApplication.context;
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

}
