/*
 * A drop-in X5 web view whose two constructors, one for code and one for layout inflation, both
 * apply the same settings.
 */
package com.prisavan.viewer.camera.utils;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

/**
 * The app's X5 web view with the usual settings: JavaScript, DOM storage, wide viewport and
 * overview mode. LoadingActivity makes one to warm the web view up.
 */
public class X5WebView extends WebView {

	public X5WebView(Context context) {
		super(context);
		initSettings();
	}

	public X5WebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initSettings();
	}

	private void initSettings() {
		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setUseWideViewPort(true);
		// Wide viewport with overview mode makes pages lay out at their declared width and start
		// zoomed out to fit the screen.
		settings.setLoadWithOverviewMode(true);
	}
}
