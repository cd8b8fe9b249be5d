package com.tencent.smtt.sdk;

import android.graphics.Bitmap;

import com.tencent.smtt.export.external.interfaces.WebResourceResponse;

/**
 * Stand-in for the X5 WebViewClient. The stand-in WebView calls it from the android.webkit client
 * it installs; these defaults let every page load as usual.
 */
public class WebViewClient {

	/** True when the app handles the URL itself; by default the web view loads it. */
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		return false;
	}

	public void onPageStarted(WebView view, String url, Bitmap favicon) {
	}

	public void onPageFinished(WebView view, String url) {
	}

	/** A response in place of the request, or null to load it from the network. */
	public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
		return null;
	}
}
