/*
 * Wraps a platform sign-in. Set the platform name and a listener, then call login, which asks the
 * platform for the current user's details. This object is the platform's action listener, so the
 * answer comes back through onComplete, onError or onCancel. Each of those hands its result to
 * deliver, which posts it to the main thread.
 */
package com.prisavan.viewer.camera;

import java.util.HashMap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

/**
 * Signs in with a third-party platform (WeChat, QQ, Sina Weibo) through ShareSDK and tells the
 * listener on the UI thread: the platform's name with the user's details, or null when the user
 * was not signed in.
 */
public class OtherLoginApi implements PlatformActionListener {
	private String platformName;
	private OnOtherLoginListener loginListener;
	/**
	 * Bound to the main looper, so the listener runs on the UI thread whatever thread the platform
	 * calls back on.
	 */
	private Handler uiHandler = new Handler(Looper.getMainLooper());

	/**
	 * login reads this value. When getPlatform returns null for it, the listener gets null.
	 */
	public void setPlatform(String platformName) {
		this.platformName = platformName;
	}

	public void setOnLoginListener(OnOtherLoginListener loginListener) {
		this.loginListener = loginListener;
	}

	public void login(Context context) {
		Platform platform = ShareSDK.getPlatform(platformName);
		if (platform == null) {
			// Even this early failure is posted, so the listener is never called from inside login
			// itself.
			deliver(null, null);
			return;
		}
		platform.setPlatformActionListener(this);
		platform.SSOSetting(false);
		// A null account means the signed-in user, and the result arrives in one of the callbacks
		// below.
		platform.showUser(null);
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		// res is passed on as the platform returned it, with no copying or filtering.
		deliver(platform.getName(), res);
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		// Error and cancel both give the listener (null, null), so it cannot tell them apart, and
		// the Throwable is dropped.
		deliver(null, null);
	}

	@Override
	public void onCancel(Platform platform, int action) {
		deliver(null, null);
	}

	private void deliver(final String platform, final HashMap<String, Object> res) {
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				// Checked when the post runs, so a listener cleared meanwhile receives nothing.
				if (loginListener != null) {
					loginListener.onLogin(platform, res);
				}
			}
		});
	}
}
