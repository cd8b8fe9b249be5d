/*
 * Shows a web page whose address arrives in the launching Intent's "url" extra, inside a WebView
 * that has the "find" JavaScript bridge attached. Link clicks never navigate inside this screen. A
 * link containing "details.html" opens FindActivity with that link. Any other click instead pushes
 * the user's login state back into the page through setLogin or noprocess. Bundled images, scripts
 * and stylesheets are answered from app resources instead of the network. The page reports share
 * requests, missing login and operation results back through the bridge. The login screen's result
 * and every resume feed the user id, read from userInfo and passed through CommUtil and
 * SHAEncrypt, back to the page.
 */
package com.prisavan.viewer.camera;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prisavan.viewer.camera.monitor.R;
import com.prisavan.viewer.camera.utils.CommUtil;
import com.prisavan.viewer.camera.utils.SHAEncrypt;
import com.prisavan.viewer.camera.utils.ShareSDKUtils;
import com.prisavan.viewer.camera.viewtools.NormalProgressWebView;

import java.io.InputStream;

public class FindDetailActivity extends BasicActivity implements View.OnClickListener {
	/**
	 * Created in onCreate; later calls still check it for null before using it.
	 */
	private NormalProgressWebView webView;
	/**
	 * Base page address, kept so onResume can reload it with a uid parameter added; null if the
	 * Intent carried no "url" extra.
	 */
	private String url;

	private RelativeLayout back_linlayout;
	private RelativeLayout opt_linlayout;

	private TextView title_name;
	/**
	 * One Toast reused for every message, so a new message replaces the text on screen instead of
	 * queuing behind the old one.
	 */
	private Toast mToast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before any content is set, so this must
		// stay ahead of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_find_detail);
		url = getIntent().getStringExtra("url");
		webView = (NormalProgressWebView) findViewById(R.id.webview);
		back_linlayout = (RelativeLayout) findViewById(R.id.back_linlayout);
		back_linlayout.setOnClickListener(this);
		opt_linlayout = (RelativeLayout) findViewById(R.id.opt_linlayout);
		// The options area in the title bar is hidden on this screen.
		opt_linlayout.setVisibility(View.GONE);

		title_name = (TextView) findViewById(R.id.title_name);
		// Page scripts reach the inner class's methods as find.share, find.nologin and find.alert.
		webView.addJavascriptInterface(new FindDetailActivityJavaScriptInterface(), "find");
		webView.setBackgroundColor(Color.parseColor("#23232a"));
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// stayOnPage ends false only when the clicked link contains "details.html"; any
				// other link, or a null one, leaves the WebView where it is.
				boolean stayOnPage = true;
				if (url != null){
					Intent intent = new Intent();
					if (url.contains("details.html")){
						intent.setClass(FindDetailActivity.this, FindActivity.class);
						stayOnPage = false;
					}
					if(!stayOnPage) {
						intent.putExtra("url", url);
						startActivity(intent);
					}
				}
				if(stayOnPage){
					// Reads the stored "uid" from userInfo, defaulting to "". An empty decrypted
					// id means no login, so the page gets noprocess instead of setLogin.
					String uid = CommUtil.blowfishDecrypt(userInfo.getString("uid", ""));
					if (!uid.equals("")  && webView != null) {
						webView.loadUrl("javascript:setLogin('" + SHAEncrypt.bin2hex(uid) + "')");
					} else if (webView != null) {
						webView.loadUrl("javascript:noprocess('')");
					}
				}
				// Always true, so the WebView never loads a clicked link itself.
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// The title bar mirrors the loaded document's title on every finished page load,
				// including onResume's reloads.
				title_name.setText(webView.getTitle());
			}

			// Serve bundled images, scripts and styles from local resources
			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
				WebResourceResponse response = null;
				InputStream resourceStream = null;
				// Matching is by URL suffix only, so a request with a query or fragment after the
				// file name falls through to the network.
				if (url.endsWith("find_new_bg1.png")){
					resourceStream =  FindDetailActivity.this.getResources().openRawResource(R.drawable.find_new_bg1);
					response = new WebResourceResponse("image/png","utf-8",resourceStream);
				} else if (url.endsWith("find_new_bg2.png")){
					resourceStream =  FindDetailActivity.this.getResources().openRawResource(R.drawable.find_new_bg2);
					response = new WebResourceResponse("image/png","utf-8",resourceStream);
				} else if (url.endsWith("find_new_bg3.png")){
					resourceStream =  FindDetailActivity.this.getResources().openRawResource(R.drawable.find_new_bg3);
					response = new WebResourceResponse("image/png","utf-8",resourceStream);
				} else if (url.endsWith("find_new_bg4.png")){
					resourceStream =  FindDetailActivity.this.getResources().openRawResource(R.drawable.find_new_bg4);
					response = new WebResourceResponse("image/png","utf-8",resourceStream);
				} else if (url.endsWith("find_new_head_bg.png")){
					resourceStream =  FindDetailActivity.this.getResources().openRawResource(R.drawable.find_new_head_bg);
					response = new WebResourceResponse("image/png","utf-8",resourceStream);
				} else if (url.endsWith("find_new_icon1.png")){
					resourceStream =  FindDetailActivity.this.getResources().openRawResource(R.drawable.find_new_icon1);
					response = new WebResourceResponse("image/png","utf-8",resourceStream);
				} else if (url.endsWith("find_new_icon2.png")){
					resourceStream =  FindDetailActivity.this.getResources().openRawResource(R.drawable.find_new_icon2);
					response = new WebResourceResponse("image/png","utf-8",resourceStream);
				} else if (url.endsWith("find_new_icon3.png")){
					resourceStream =  FindDetailActivity.this.getResources().openRawResource(R.drawable.find_new_icon3);
					response = new WebResourceResponse("image/png","utf-8",resourceStream);
				} else if (url.endsWith("find_new_icon4.png")){
					resourceStream =  FindDetailActivity.this.getResources().openRawResource(R.drawable.find_new_icon4);
					response = new WebResourceResponse("image/png","utf-8",resourceStream);
				} else if (url.endsWith("hwawo.png")){
					resourceStream =  FindDetailActivity.this.getResources().openRawResource(R.drawable.hwawo);
					response = new WebResourceResponse("image/png","utf-8",resourceStream);
				} else if (url.endsWith("icon_like.png")){
					resourceStream =  FindDetailActivity.this.getResources().openRawResource(R.drawable.icon_like);
					response = new WebResourceResponse("image/png","utf-8",resourceStream);
				} else if (url.endsWith("icon_like_press.png")){
					resourceStream =  FindDetailActivity.this.getResources().openRawResource(R.drawable.icon_like_press);
					response = new WebResourceResponse("image/png","utf-8",resourceStream);
				} else if (url.endsWith("icon_reply.png")){
					resourceStream =  FindDetailActivity.this.getResources().openRawResource(R.drawable.icon_reply);
					response = new WebResourceResponse("image/png","utf-8",resourceStream);
				} else if (url.endsWith("icon_reply_press.png")){
					resourceStream =  FindDetailActivity.this.getResources().openRawResource(R.drawable.icon_reply_press);
					response = new WebResourceResponse("image/png","utf-8",resourceStream);
				} else if (url.endsWith("icon_share.png")){
					resourceStream =  FindDetailActivity.this.getResources().openRawResource(R.drawable.icon_share);
					response = new WebResourceResponse("image/png","utf-8",resourceStream);
				} else if (url.endsWith("icon_share_press.png")){
					resourceStream =  FindDetailActivity.this.getResources().openRawResource(R.drawable.icon_share_press);
					response = new WebResourceResponse("image/png","utf-8",resourceStream);
				} else if (url.endsWith("movie_icon_see.png")){
					resourceStream =  FindDetailActivity.this.getResources().openRawResource(R.drawable.movie_icon_see);
					response = new WebResourceResponse("image/png","utf-8",resourceStream);
				} else if (url.endsWith("movie_label_bg.png")){
					resourceStream =  FindDetailActivity.this.getResources().openRawResource(R.drawable.movie_label_bg);
					response = new WebResourceResponse("image/png","utf-8",resourceStream);
				} else if (url.endsWith("movie_play_button.png")){
					resourceStream =  FindDetailActivity.this.getResources().openRawResource(R.drawable.movie_play_button);
					response = new WebResourceResponse("image/png","utf-8",resourceStream);
				} else if (url.endsWith("pull-icon@2x.png")){
					resourceStream =  FindDetailActivity.this.getResources().openRawResource(R.drawable.pull_icon_2x);
					response = new WebResourceResponse("image/png","utf-8",resourceStream);
				} else if (url.endsWith("iscroll-probe.js")){
					resourceStream =  FindDetailActivity.this.getResources().openRawResource(R.raw.iscroll_probe_js);
					response = new WebResourceResponse("text/javascript","utf-8",resourceStream);
				} else if (url.endsWith("jquery.min.js")){
					resourceStream =  FindDetailActivity.this.getResources().openRawResource(R.raw.jquery_min_js);
					response = new WebResourceResponse("text/javascript","utf-8",resourceStream);
				} else if (url.endsWith("jquery-dateFormat.min.js")){
					resourceStream =  FindDetailActivity.this.getResources().openRawResource(R.raw.jquery_dateformat_min_js);
					response = new WebResourceResponse("text/javascript","utf-8",resourceStream);
				} else if (url.endsWith("jquery.timeago.js")){
					resourceStream =  FindDetailActivity.this.getResources().openRawResource(R.raw.jquery_timeago_js);
					response = new WebResourceResponse("text/javascript","utf-8",resourceStream);
				} else if (url.endsWith("bootstrap.min.css")){
					resourceStream =  FindDetailActivity.this.getResources().openRawResource(R.raw.bootstrap_min_css);
					response = new WebResourceResponse("text/css","utf-8",resourceStream);
				} else if (url.endsWith("style.css")){
					resourceStream =  FindDetailActivity.this.getResources().openRawResource(R.raw.style_css);
					response = new WebResourceResponse("text/css","utf-8",resourceStream);
				} else if (url.endsWith("find.css")){
					resourceStream =  FindDetailActivity.this.getResources().openRawResource(R.raw.find_css);
					response = new WebResourceResponse("text/css","utf-8",resourceStream);
				} else {
					// Every other request goes to the base implementation, which loads it
					// normally.
					response = super.shouldInterceptRequest(view, url);
				}
				return response;
			}
		});
		// After onCreate comes onResume, so with a stored uid this first load is followed at once
		// by a second load carrying the uid parameter.
		webView.loadUrl(url);
		initWebViewSettings();
	}

	/**
	 * Methods here run on the WebView's bridge thread rather than the UI thread, so anything
	 * touching views has to go through showToast or another UI-thread hop.
	 */
	class FindDetailActivityJavaScriptInterface {
		@JavascriptInterface
		public void share(String href) {
			// A share is only offered when a non-empty sessionId is stored; otherwise the call
			// does nothing and the page gets no reply.
			if (!FindDetailActivity.this.userInfo.getString("sessionId", "").equals("")) {
				String nickName = userInfo.getString("nickName", "");
				// The stored nickName and a fixed note string accompany the link the page passed
				// in.
				ShareSDKUtils.showShare(FindDetailActivity.this, nickName,
						getApplication().getString(R.string.share_video_note_minds),
						href, null);
			}
		}
		@JavascriptInterface
		public void nologin() {
			FindDetailActivity.this.showToast(R.string.find_need_login);
			// Request code 6000 is what onActivityResult matches to refresh the page's login state
			// after the login screen closes.
			startActivityForResult(new Intent(FindDetailActivity.this, UserAccountLoginActivity.class), 6000);
		}
		@JavascriptInterface
		public void alert(String result) {
			// Only "success" and "fail" produce a message; any other value, including null, is
			// ignored.
			if ("success".equals(result)) {
				FindDetailActivity.this.showToast(R.string.find_operate_success);
			} else if ("fail".equals(result)) {
				FindDetailActivity.this.showToast(R.string.find_operate_fail);
			}
		}
	}
	/**
	 * Applied to the single webView. JavaScript and DOM storage are enabled here, and zoom is
	 * enabled with the built-in controls.
	 */
	private void initWebViewSettings() {
		WebSettings webSetting = webView.getSettings();
		webSetting.setJavaScriptEnabled(true);
		webView.setSaveEnabled(false);
		webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
		webSetting.setAllowFileAccess(true);
		webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSetting.setSupportZoom(true);
		webSetting.setBuiltInZoomControls(true);
		webSetting.setUseWideViewPort(true);
		webSetting.setSupportMultipleWindows(true);
		webSetting.setLoadWithOverviewMode(true);
		webSetting.setAppCacheEnabled(true);
		webSetting.setDatabaseEnabled(true);
		webSetting.setDomStorageEnabled(true);
		webSetting.setGeolocationEnabled(true);
		webSetting.setAppCacheMaxSize(Long.MAX_VALUE);
		webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);
		webSetting.setRenderPriority(WebSettings.RenderPriority.HIGH);
		webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
	}

	@Override
	protected void onResume() {
		// Runs on every resume, including the first one after onCreate. With a stored uid the page
		// is reloaded from url with "&uid=" and the converted id appended. With no uid the page is
		// left as it is.
		if (webView != null) {
			webView.onResume();
			String uid = CommUtil.blowfishDecrypt(userInfo.getString("uid", ""));
			if (!uid.equals("")) {
				// The parameter is joined with '&', so it simply follows whatever text url already
				// ends with.
				webView.loadUrl(url + "&uid=" + SHAEncrypt.bin2hex(uid));
			}
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		if (webView != null) {
			// Pausing the WebView alongside the activity matches the onResume call above.
			webView.onPause();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// The back area closes this screen. No other view registers this listener.
		if (v.getId() == R.id.back_linlayout) {
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not consulted; the stored uid is re-read, so the page is told of a login
		// only if one was saved while the login screen was open.
		if (requestCode == 6000) {
			String uid = CommUtil.blowfishDecrypt(userInfo.getString("uid", ""));
			if (!uid.equals("") && webView != null) {
				// Pushes login state through the same setLogin call used by
				// shouldOverrideUrlLoading, without reloading the page.
				webView.loadUrl("javascript:setLogin('" + SHAEncrypt.bin2hex(uid) + "')");
			}
		}
	}

	@Override
	public void showToast(final int resId) {
		// The page's bridge calls this on its own thread: the toast is made on the UI thread.
		runOnUiThread(new Runnable() {
			public void run() {
		// The first call creates the toast; later calls only swap its text and duration, so rapid
		// calls show one toast rather than a queue.
		if (mToast == null) {
			mToast = Toast.makeText(FindDetailActivity.this, resId, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(resId);
			mToast.setDuration(Toast.LENGTH_SHORT);
		}
		mToast.show();
			}
		});
	}
}
