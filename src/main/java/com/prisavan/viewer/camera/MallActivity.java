/*
 * Shows the store page inside the custom title bar, with a progress bar visible while a page
 * loads. The address is Constants.findServerIP followed by /mall/index.html, so the constant must
 * hold the scheme and host.
 */
package com.prisavan.viewer.camera;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;

import com.prisavan.viewer.camera.monitor.R;
import com.prisavan.viewer.camera.utils.Constants;
import com.prisavan.viewer.camera.viewtools.ProgressWebView;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * 商城: the store's page on the find server.
 */
public class MallActivity extends BasicActivity {
	private ProgressWebView mProgressWebView;
	private ProgressBar mProgressBarView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The custom title must be requested before content is set. Without it, customTitleBar's
		// setFeatureInt and lookups fail.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mall);
		customTitleBar(R.layout.athome_camera_title_bar_with_button, R.string.mall_title,
				R.string.back_nav_item, 0, 2);
		mProgressWebView = (ProgressWebView) findViewById(R.id.shop_mall);
		mProgressBarView = (ProgressBar) findViewById(R.id.progressBar);
		mProgressWebView.getSettings().setJavaScriptEnabled(true);
		// The progress bar is shown at every page start and hidden at every finish, including
		// links followed inside the view.
		mProgressWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				mProgressBarView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				mProgressBarView.setVisibility(View.GONE);
			}
		});
		mProgressWebView.loadUrl(Constants.findServerIP + "/mall/index.html");
	}

	@Override
	protected void onPause() {
		// Pausing the web view first halts its work while the screen is not in front.
		mProgressWebView.onPause();
		super.onPause();
	}
}
