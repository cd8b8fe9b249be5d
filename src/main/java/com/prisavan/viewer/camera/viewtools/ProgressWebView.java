/*
 * Extends a web view with a horizontal progress bar laid over its top edge. A chrome client set in
 * the constructor shows the bar with the current percentage while a page loads, and hides it once
 * progress reaches 100.
 */
package com.prisavan.viewer.camera.viewtools;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.widget.ProgressBar;

import com.tencent.smtt.sdk.WebView;

/**
 * A web view with a thin progress bar along its top, shown while a page loads and hidden when it
 * is done.
 */
public class ProgressWebView extends WebView {

	private final ProgressBar progressBar;

	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		progressBar.setMax(100);
		progressBar.setVisibility(View.GONE);
		// Three density-independent pixels, rounded to the nearest whole pixel: at density 1.5,
		// 4.5 + 0.5 truncates to 5 pixels.
		int height = (int) (3 * context.getResources().getDisplayMetrics().density + 0.5f);
		addView(progressBar, new LayoutParams(LayoutParams.MATCH_PARENT, height, Gravity.TOP));
		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(android.webkit.WebView view, int newProgress) {
				// Using >= rather than == also hides the bar if a value above 100 ever arrives.
				if (newProgress >= 100) {
					progressBar.setVisibility(View.GONE);
				} else {
					progressBar.setVisibility(View.VISIBLE);
					progressBar.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
	}
}
