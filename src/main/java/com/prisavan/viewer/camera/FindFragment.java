/*
 * Shows a discovery feed as a web page inside this fragment and links that page to native screens.
 * onResume loads the index page, adding a hashed uid when the user is logged in, and reloads it
 * only when the stored uid has changed since the last load. The WebViewClient sends category and
 * details links to separate activities, serves known images, scripts and stylesheets from bundled
 * resources, and shows a progress bar while a page loads. Page scripts call back through the
 * "find" bridge to share, ask the user to log in, or report the result of an action.
 */
package com.prisavan.viewer.camera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.prisavan.viewer.camera.monitor.R;
import com.prisavan.viewer.camera.utils.CommUtil;
import com.prisavan.viewer.camera.utils.CommonUtil;
import com.prisavan.viewer.camera.utils.Constants;
import com.prisavan.viewer.camera.utils.SHAEncrypt;
import com.prisavan.viewer.camera.utils.ShareSDKUtils;

import java.io.InputStream;

/*
 * 精彩发现
 */
public class FindFragment extends Fragment {
	public static final String TAG = "FindFragment";
	private Context context;
	private WebView webView;
	private View view;
	/**
	 * Read once in onAttach; the share bridge reads the preference again on each call.
	 */
	private String sessionid;
	private SharedPreferences userInfo;
	/**
	 * A single toast is reused, so a new message replaces the one on screen instead of queuing
	 * behind it.
	 */
	private Toast mToast;
	private ProgressBar progressBar;
	/**
	 * The uid used for the last index load; onResume compares the stored uid with it to choose
	 * between a reload and a plain resume.
	 */
	private String mUid;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.context = activity;
		// The uid, sessionId and nickName keys used in this fragment are all read from this
		// preferences file.
		userInfo = context.getSharedPreferences("", Context.MODE_PRIVATE);
		sessionid = userInfo.getString("sessionId", "");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.find_main_page, container, false);
		webView = (WebView) view.findViewById(R.id.webview);
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		getActivity().getWindow().setFormat(PixelFormat.TRANSLUCENT);
		// Page scripts reach the inner interface as the global object "find", for example
		// find.share(href), find.nologin() and find.alert("success").
		webView.addJavascriptInterface(new FindFragmentJavaScriptInterface(),
				"find");
		webView.setBackgroundColor(Color.parseColor("#23232a"));
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Example: a link ending in category.html?id=3 starts FindDetailActivity, and one
				// containing details.html starts FindActivity, each with the full link in the
				// "url" extra; category.html is tested first.
				boolean stayOnPage = true;
				if (url != null) {
				    Intent intent = new Intent();
				    if (url.contains("category.html")) {
				        intent.setClass(context, FindDetailActivity.class);
				        stayOnPage = false;
				    } else if (url.contains("details.html")) {
				        intent.setClass(context, FindActivity.class);
				        stayOnPage = false;
				    }
				    if (!stayOnPage) {
				        intent.putExtra("url", url);
	                    startActivity(intent);
				    }
				    
				}
				// Every other link, and a null one, is never navigated to; the page's setLogin
				// script receives the hashed uid, or noprocess is called when the uid is empty.
				if (stayOnPage) {
				    String uid = CommUtil.blowfishDecrypt(userInfo.getString("uid",""));
		            if(!uid.equals("") && webView != null){
		                 webView.loadUrl("javascript:setLogin('"+SHAEncrypt.bin2hex(uid)+"')");
		            }else{
		                webView.loadUrl("javascript:noprocess('')");
		            }
				}
	            // Returning true in every case stops the WebView from loading any clicked link by
	            // itself.
	            return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				progressBar.setVisibility(View.GONE);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description,
					String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// A failed load is replaced by the bundled error page.
				view.loadUrl("file:///android_asset/WebLoadError.html");
			}
			
			@SuppressWarnings("deprecation")
            @Override
			public WebResourceResponse shouldInterceptRequest(WebView view, String url){
				 WebResourceResponse response;
				 InputStream is;
				 if (url.endsWith("find_new_bg1.png")) {
				        is = context.getResources().openRawResource(R.drawable.find_new_bg1);
				        response = new WebResourceResponse("image/png", "utf-8", is);
				        return response;
				    }
				 if (url.endsWith("find_new_bg2.png")) {
					 is = context.getResources().openRawResource(R.drawable.find_new_bg2);
					 response = new WebResourceResponse("image/png", "utf-8", is);
					 return response;
				 }
				 if (url.endsWith("find_new_bg3.png")) {
					 is = context.getResources().openRawResource(R.drawable.find_new_bg3);
					 response = new WebResourceResponse("image/png", "utf-8", is);
					 return response;
				 }
				 if (url.endsWith("find_new_bg4.png")) {
					 is = context.getResources().openRawResource(R.drawable.find_new_bg4);
					 response = new WebResourceResponse("image/png", "utf-8", is);
					 return response;
				 }
				 if (url.endsWith("find_new_head_bg.png")) {
					 is = context.getResources().openRawResource(R.drawable.find_new_head_bg);
					 response = new WebResourceResponse("image/png", "utf-8", is);
					 return response;
				 }
				 if (url.endsWith("find_new_icon1.png")) {
					 is = context.getResources().openRawResource(R.drawable.find_new_icon1);
					 response = new WebResourceResponse("image/png", "utf-8", is);
					 return response;
				 }
				 if (url.endsWith("find_new_icon2.png")) {
					 is = context.getResources().openRawResource(R.drawable.find_new_icon2);
					 response = new WebResourceResponse("image/png", "utf-8", is);
					 return response;
				 }
				 if (url.endsWith("find_new_icon3.png")) {
					 is = context.getResources().openRawResource(R.drawable.find_new_icon3);
					 response = new WebResourceResponse("image/png", "utf-8", is);
					 return response;
				 }
				 if (url.endsWith("find_new_icon4.png")) {
					 is = context.getResources().openRawResource(R.drawable.find_new_icon4);
					 response = new WebResourceResponse("image/png", "utf-8", is);
					 return response;
				 }
				 if (url.endsWith("hwawo.png")) {
					 is = context.getResources().openRawResource(R.drawable.hwawo);
					 response = new WebResourceResponse("image/png", "utf-8", is);
					 return response;
				 }
				 if (url.endsWith("icon_like.png")) {
					 is = context.getResources().openRawResource(R.drawable.icon_like);
					 response = new WebResourceResponse("image/png", "utf-8", is);
					 return response;
				 }
				 if (url.endsWith("icon_like_press.png")) {
					 is = context.getResources().openRawResource(R.drawable.icon_like_press);
					 response = new WebResourceResponse("image/png", "utf-8", is);
					 return response;
				 }
				 if (url.endsWith("icon_reply.png")) {
					 is = context.getResources().openRawResource(R.drawable.icon_reply);
					 response = new WebResourceResponse("image/png", "utf-8", is);
					 return response;
				 }
				 if (url.endsWith("icon_reply_press.png")) {
					 is = context.getResources().openRawResource(R.drawable.icon_reply_press);
					 response = new WebResourceResponse("image/png", "utf-8", is);
					 return response;
				 }
				 if (url.endsWith("icon_share.png")) {
					 is = context.getResources().openRawResource(R.drawable.icon_share);
					 response = new WebResourceResponse("image/png", "utf-8", is);
					 return response;
				 }
				 if (url.endsWith("icon_share_press.png")) {
					 is = context.getResources().openRawResource(R.drawable.icon_share_press);
					 response = new WebResourceResponse("image/png", "utf-8", is);
					 return response;
				 }
				 if (url.endsWith("movie_icon_see.png")) {
					 is = context.getResources().openRawResource(R.drawable.movie_icon_see);
					 response = new WebResourceResponse("image/png", "utf-8", is);
					 return response;
				 }
				 if (url.endsWith("movie_label_bg.png")) {
					 is = context.getResources().openRawResource(R.drawable.movie_label_bg);
					 response = new WebResourceResponse("image/png", "utf-8", is);
					 return response;
				 }
				 if (url.endsWith("movie_play_button.png")) {
					 is = context.getResources().openRawResource(R.drawable.movie_play_button);
					 response = new WebResourceResponse("image/png", "utf-8", is);
					 return response;
				 }
				 if (url.endsWith("pull-icon@2x.png")) {
					 is = context.getResources().openRawResource(R.drawable.pull_icon_2x);
					 response = new WebResourceResponse("image/png", "utf-8", is);
					 return response;
				 }
				 if (url.endsWith("iscroll-probe.js")) {
					 is = context.getResources().openRawResource(R.raw.iscroll_probe_js);
					 response = new WebResourceResponse("text/javascript", "utf-8", is);
					 return response;
				 }
				 if (url.endsWith("jquery.min.js")) {
					 is = context.getResources().openRawResource(R.raw.jquery_min_js);
					 response = new WebResourceResponse("text/javascript", "utf-8", is);
					 return response;
				 }
				 if (url.endsWith("jquery-dateFormat.min.js")) {
					 is = context.getResources().openRawResource(R.raw.jquery_dateformat_min_js);
					 response = new WebResourceResponse("text/javascript", "utf-8", is);
					 return response;
				 }
				 if (url.endsWith("jquery.timeago.js")) {
					 is = context.getResources().openRawResource(R.raw.jquery_timeago_js);
					 response = new WebResourceResponse("text/javascript", "utf-8", is);
					 return response;
				 }
				 if (url.endsWith("bootstrap.min.css")) {
					 is = context.getResources().openRawResource(R.raw.bootstrap_min_css);
					 response = new WebResourceResponse("text/css", "utf-8", is);
					 return response;
				 }
				 if (url.endsWith("style.css")) {
					 is = context.getResources().openRawResource(R.raw.style_css);
					 response = new WebResourceResponse("text/css", "utf-8", is);
					 return response;
				 }
				 if (url.endsWith("find.css")) {
					 is = context.getResources().openRawResource(R.raw.find_css);
					 response = new WebResourceResponse("text/css", "utf-8", is);
					 return response;
				 }
				 // Unmatched requests get the default behaviour and load normally.
				 return super.shouldInterceptRequest(view, url);
			}
		});
		// No page is loaded here; the first load happens in onResume.
		initWebViewSettings();
		return view;

	}

	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	private void initWebViewSettings() {
		WebSettings webSetting = webView.getSettings();
		// JavaScript must be on for the "find" bridge and for the javascript: URLs loaded from
		// shouldOverrideUrlLoading.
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
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	class FindFragmentJavaScriptInterface {
		/**
		 * 分享
		 * 
		 * @param href
		 */
		@JavascriptInterface
		public void share(String href) {
			// Nothing happens unless a sessionId is stored; the current nickName and the share
			// note string are passed with the link.
			if(!userInfo.getString("sessionId", "").equals("")){
				String nickName = userInfo.getString("nickName",
						"");
				ShareSDKUtils.showShare(getActivity(), nickName, getActivity()
						.getApplicationContext().getString(
								R.string.share_video_note_minds), href, null);
			}
		}

		@JavascriptInterface
		public void nologin() {
			showToast(R.string.find_need_login);
			// If the login screen stores a different uid, the next onResume sees the change and
			// reloads the index page with the new uid.
			startActivityForResult(new Intent(getActivity(),UserAccountLoginActivity.class), 6000);
		}

		@JavascriptInterface
		public void alert(String result) {
			// Results other than "success" and "fail" show no message.
			if ("success".equals(result)) {
			    showToast(R.string.find_operate_success);
			} else if ("fail".equals(result)) {
			    showToast(R.string.find_operate_fail);
			}
		}
	}
	
	/**
	 * These let the host pause and resume the WebView when it switches tabs without going through
	 * the fragment lifecycle; the null checks cover calls made before onCreateView.
	 */
	public void showFragment(){
        if (webView != null) {
            webView.onResume();
        }
        
    }
    
    public void hideFragment(){
        if (webView != null) {
            webView.onPause();
        }
    }
    @Override
	public void onPause() {
    	// The WebView is paused before the fragment, and onResume either resumes it or reloads it.
    	webView.onPause();
		super.onPause();
	}
    @Override
    public void onStop() {
        super.onStop();
    }
   
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
    
    @Override
    public void onDetach() {
        super.onDetach();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    @Override
    public void onResume() {
        // Example: on the first resume mUid is null, so the page always loads. After a login
        // stores a new uid, the values differ and the page reloads with ?uid= set. With the same
        // uid, the WebView is only resumed.
        String uid = CommUtil.blowfishDecrypt(userInfo.getString("uid",""));
        if (mUid != null && mUid.equals(uid)) {
            if (webView != null) {
                webView.onResume();
            }
        } else {
            mUid = uid;
            // When the uid is empty the index loads without a uid parameter.
            if (CommonUtil.notEmpty(mUid)) {
                webView.loadUrl(Constants.findServerIP+"/find/index.html?uid="+SHAEncrypt.bin2hex(mUid));
            } else {
                webView.loadUrl(Constants.findServerIP+"/find/index.html");
            }
        }
        super.onResume();
        
    }
    /**
     * 显示提示消息
     * @param messageId
     */
    public void showToast(final int messageId) {
        // The page's bridge calls this on its own thread: the toast is made on the UI thread.
        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
        // The first call creates the toast; later calls change its text and duration before
        // showing it again.
        if (mToast == null) {
            mToast = Toast.makeText(context, messageId, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(messageId);
            mToast.setDuration(Toast.LENGTH_SHORT);
        }
        mToast.show();
            }
        });
    }
}
