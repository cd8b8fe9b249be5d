package com.tencent.smtt.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

import com.tencent.smtt.export.external.interfaces.WebResourceResponse;

/**
 * Stand-in for the X5 WebView: a FrameLayout holding an android.webkit.WebView, which does the
 * real work. The X5 client and settings are passed on to it.
 */
public class WebView extends FrameLayout {

	private final android.webkit.WebView webView;
	private final WebSettings settings;

	public WebView(Context context) {
		this(context, null);
	}

	public WebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		webView = new android.webkit.WebView(context);
		addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		settings = new WebSettings(webView.getSettings());
	}

	public WebSettings getSettings() {
		return settings;
	}

	/** Installs an android.webkit client that passes each callback on to the X5 client. */
	public void setWebViewClient(WebViewClient client) {
		webView.setWebViewClient(client == null ? new android.webkit.WebViewClient() : new ClientAdapter(client));
	}

	/**
	 * Takes android.webkit's WebChromeClient itself, unlike X5, whose setter takes X5's own
	 * WebChromeClient class.
	 */
	public void setWebChromeClient(WebChromeClient client) {
		webView.setWebChromeClient(client);
	}

	public void addJavascriptInterface(Object object, String name) {
		webView.addJavascriptInterface(object, name);
	}

	public void loadUrl(String url) {
		webView.loadUrl(url);
	}

	public void reload() {
		webView.reload();
	}

	public String getTitle() {
		return webView.getTitle();
	}

	public void onPause() {
		webView.onPause();
	}

	public void onResume() {
		webView.onResume();
	}

	/** Hands android.webkit's callbacks on to the X5 client, with this view as the web view. */
	private class ClientAdapter extends android.webkit.WebViewClient {

		private final WebViewClient client;

		ClientAdapter(WebViewClient client) {
			this.client = client;
		}

		@SuppressWarnings("deprecation")
		@Override
		public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
			return client.shouldOverrideUrlLoading(WebView.this, url);
		}

		@Override
		public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {
			client.onPageStarted(WebView.this, url, favicon);
		}

		@Override
		public void onPageFinished(android.webkit.WebView view, String url) {
			client.onPageFinished(WebView.this, url);
		}

		@SuppressWarnings("deprecation")
		@Override
		public android.webkit.WebResourceResponse shouldInterceptRequest(android.webkit.WebView view, String url) {
			WebResourceResponse r = client.shouldInterceptRequest(WebView.this, url);
			if (r == null) {
				return null;
			}
			return new android.webkit.WebResourceResponse(r.getMimeType(), r.getEncoding(), r.getData());
		}
	}
}
