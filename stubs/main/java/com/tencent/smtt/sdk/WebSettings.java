package com.tencent.smtt.sdk;

/**
 * Stand-in for the X5 WebSettings: each setter is passed on to the android.webkit.WebSettings of
 * the stand-in WebView. Those android.webkit no longer has (app cache, plugins, render priority)
 * do nothing.
 */
public class WebSettings {

	public static final int LOAD_DEFAULT = android.webkit.WebSettings.LOAD_DEFAULT;

	public enum LayoutAlgorithm {
		NARROW_COLUMNS
	}

	public enum PluginState {
		ON_DEMAND
	}

	public enum RenderPriority {
		HIGH
	}

	private final android.webkit.WebSettings settings;

	WebSettings(android.webkit.WebSettings settings) {
		this.settings = settings;
	}

	public void setJavaScriptEnabled(boolean flag) {
		settings.setJavaScriptEnabled(flag);
	}

	public void setJavaScriptCanOpenWindowsAutomatically(boolean flag) {
		settings.setJavaScriptCanOpenWindowsAutomatically(flag);
	}

	public void setAllowFileAccess(boolean allow) {
		settings.setAllowFileAccess(allow);
	}

	@SuppressWarnings("deprecation")
	public void setLayoutAlgorithm(LayoutAlgorithm l) {
		settings.setLayoutAlgorithm(android.webkit.WebSettings.LayoutAlgorithm.valueOf(l.name()));
	}

	public void setSupportZoom(boolean support) {
		settings.setSupportZoom(support);
	}

	public void setBuiltInZoomControls(boolean enabled) {
		settings.setBuiltInZoomControls(enabled);
	}

	public void setUseWideViewPort(boolean use) {
		settings.setUseWideViewPort(use);
	}

	public void setSupportMultipleWindows(boolean support) {
		settings.setSupportMultipleWindows(support);
	}

	public void setLoadWithOverviewMode(boolean overview) {
		settings.setLoadWithOverviewMode(overview);
	}

	public void setDomStorageEnabled(boolean flag) {
		settings.setDomStorageEnabled(flag);
	}

	/** The application cache is gone from android.webkit; ignored. */
	public void setAppCacheEnabled(boolean flag) {
	}

	/** The application cache is gone from android.webkit; ignored. */
	public void setAppCacheMaxSize(long appCacheMaxSize) {
	}

	@SuppressWarnings("deprecation")
	public void setDatabaseEnabled(boolean flag) {
		settings.setDatabaseEnabled(flag);
	}

	public void setGeolocationEnabled(boolean flag) {
		settings.setGeolocationEnabled(flag);
	}

	/** Plugins are gone from android.webkit; ignored. */
	public void setPluginState(PluginState state) {
	}

	/** Render priority is gone from android.webkit; ignored. */
	public void setRenderPriority(RenderPriority priority) {
	}

	public void setCacheMode(int mode) {
		settings.setCacheMode(mode);
	}
}
