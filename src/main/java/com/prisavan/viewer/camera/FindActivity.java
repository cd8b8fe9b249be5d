/*
 * Shows a web page in a ProgressWebView and links it both ways with native features: login state,
 * favourites, comments, sharing and video download. The page calls into the activity through the
 * "find" object (getInfo, comment, share, nologin, alert), and the activity calls page functions
 * by loading javascript: URLs such as setLogin, callRightMenu, addFavorite and deleteFavorite.
 * Link clicks never navigate; each one is answered by pushing the current login state into the
 * page. Images, scripts and styles the page requests are served from packaged resources where a
 * file name matches. The bottom popup menu opens only after the first page load finishes, and its
 * save item downloads the video URL the page last reported through getInfo.
 */
package com.prisavan.viewer.camera;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.download.FileDownLoad;
import com.http.SendToServerImplement;
import com.prisavan.viewer.camera.monitor.R;
import com.prisavan.viewer.camera.utils.CommUtil;
import com.prisavan.viewer.camera.utils.SHAEncrypt;
import com.prisavan.viewer.camera.utils.ShareSDKUtils;
import com.prisavan.viewer.camera.viewtools.ProgressWebView;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.File;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class FindActivity extends BasicActivity implements OnClickListener {

	private RelativeLayout back_linlayout;
	private RelativeLayout opt_linlayout;
	private TextView title_name;
	private String url;
	private ProgressWebView webView;
	/**
	 * Becomes true in onPageFinished and never goes back to false, so the menu button shows a
	 * toast instead of the popup only until the first load completes.
	 */
	private boolean isLoadingFinish = false;
	private FileDownLoad mFileDownLoad;
	private RelativeLayout progress_layout;
	private ProgressBar mProgressBar;
	private PopupWindow mPopupWindow;
	/**
	 * Null until the page calls getInfo; the save item does nothing while it is null.
	 */
	private String mVideoUrl;
	/**
	 * A single Toast is reused so that a new message replaces the visible one instead of queuing
	 * behind it.
	 */
	private Toast mToast;
	/**
	 * Reassigned by myBuilder on every comment call; the dialog's button and text lookups go
	 * through whichever view was inflated last.
	 */
	private View CustomView;

	@SuppressLint({ "SetJavaScriptEnabled" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		setContentView(R.layout.activity_find);

		initPopWindow();

		mFileDownLoad = FileDownLoad.getInstance();

		url = getIntent().getStringExtra("url");
		webView = (ProgressWebView) findViewById(R.id.webview);
		back_linlayout = (RelativeLayout) findViewById(R.id.back_linlayout);
		back_linlayout.setOnClickListener(this);
		opt_linlayout = (RelativeLayout) findViewById(R.id.opt_linlayout);
		opt_linlayout.setOnClickListener(this);
		title_name = (TextView) findViewById(R.id.title_name);
		progress_layout = (RelativeLayout) findViewById(R.id.progress_layout);
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar);

		webView.setBackgroundColor(Color.parseColor("#23232a"));

		// The page's script reaches the bridge methods under the name "find"; only methods
		// annotated @JavascriptInterface are callable.
		webView.addJavascriptInterface(new FindActivityJavaScriptInterface(), "find");

		isLoadingFinish = false;

		webView.setWebViewClient(new WebViewClient() {

			// 拦截页面跳转，只把登录状态通知给页面
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The uid is kept encrypted in userInfo; an empty decrypted id counts as logged
				// out, and the page then gets noprocess instead of setLogin.
				String user_id = CommUtil.blowfishDecrypt(userInfo.getString("uid", ""));
				if (!user_id.equals("") && webView != null) {
					webView.loadUrl("javascript:setLogin('" + SHAEncrypt.bin2hex(user_id) + "')");
				} else {
					webView.loadUrl("javascript:noprocess('')");
				}
				// Returning true consumes every navigation, so the view always stays on the URL
				// loaded in onCreate.
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				isLoadingFinish = true;
				// The title bar text comes from the page's own title each time a load finishes,
				// including after the reload in the handler.
				title_name.setText(webView.getTitle());
			}

			// 用本地打包的图片、脚本和样式代替网络请求
			@Deprecated
			@SuppressWarnings("deprecation")
			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
				WebResourceResponse webResourceResponse = null;
				if (url.endsWith("find_new_bg1.png")) {
					InputStream imgAssets = getResources().openRawResource(R.drawable.find_new_bg1);
					webResourceResponse = new WebResourceResponse("image/png", "utf-8", imgAssets);
				} else if (url.endsWith("find_new_bg2.png")) {
					InputStream imgAssets = getResources().openRawResource(R.drawable.find_new_bg2);
					webResourceResponse = new WebResourceResponse("image/png", "utf-8", imgAssets);
				} else if (url.endsWith("find_new_bg3.png")) {
					InputStream imgAssets = getResources().openRawResource(R.drawable.find_new_bg3);
					webResourceResponse = new WebResourceResponse("image/png", "utf-8", imgAssets);
				} else if (url.endsWith("find_new_bg4.png")) {
					InputStream imgAssets = getResources().openRawResource(R.drawable.find_new_bg4);
					webResourceResponse = new WebResourceResponse("image/png", "utf-8", imgAssets);
				} else if (url.endsWith("find_new_head_bg.png")) {
					InputStream imgAssets = getResources().openRawResource(R.drawable.find_new_head_bg);
					webResourceResponse = new WebResourceResponse("image/png", "utf-8", imgAssets);
				} else if (url.endsWith("find_new_icon1.png")) {
					InputStream imgAssets = getResources().openRawResource(R.drawable.find_new_icon1);
					webResourceResponse = new WebResourceResponse("image/png", "utf-8", imgAssets);
				} else if (url.endsWith("find_new_icon2.png")) {
					InputStream imgAssets = getResources().openRawResource(R.drawable.find_new_icon2);
					webResourceResponse = new WebResourceResponse("image/png", "utf-8", imgAssets);
				} else if (url.endsWith("find_new_icon3.png")) {
					InputStream imgAssets = getResources().openRawResource(R.drawable.find_new_icon3);
					webResourceResponse = new WebResourceResponse("image/png", "utf-8", imgAssets);
				} else if (url.endsWith("find_new_icon4.png")) {
					InputStream imgAssets = getResources().openRawResource(R.drawable.find_new_icon4);
					webResourceResponse = new WebResourceResponse("image/png", "utf-8", imgAssets);
				} else if (url.endsWith("hwawo.png")) {
					InputStream imgAssets = getResources().openRawResource(R.drawable.hwawo);
					webResourceResponse = new WebResourceResponse("image/png", "utf-8", imgAssets);
				} else if (url.endsWith("icon_like.png")) {
					InputStream imgAssets = getResources().openRawResource(R.drawable.icon_like);
					webResourceResponse = new WebResourceResponse("image/png", "utf-8", imgAssets);
				} else if (url.endsWith("icon_like_press.png")) {
					InputStream imgAssets = getResources().openRawResource(R.drawable.icon_like_press);
					webResourceResponse = new WebResourceResponse("image/png", "utf-8", imgAssets);
				} else if (url.endsWith("icon_reply.png")) {
					InputStream imgAssets = getResources().openRawResource(R.drawable.icon_reply);
					webResourceResponse = new WebResourceResponse("image/png", "utf-8", imgAssets);
				} else if (url.endsWith("icon_reply_press.png")) {
					InputStream imgAssets = getResources().openRawResource(R.drawable.icon_reply_press);
					webResourceResponse = new WebResourceResponse("image/png", "utf-8", imgAssets);
				} else if (url.endsWith("icon_share.png")) {
					InputStream imgAssets = getResources().openRawResource(R.drawable.icon_share);
					webResourceResponse = new WebResourceResponse("image/png", "utf-8", imgAssets);
				} else if (url.endsWith("icon_share_press.png")) {
					InputStream imgAssets = getResources().openRawResource(R.drawable.icon_share_press);
					webResourceResponse = new WebResourceResponse("image/png", "utf-8", imgAssets);
				} else if (url.endsWith("movie_icon_see.png")) {
					InputStream imgAssets = getResources().openRawResource(R.drawable.movie_icon_see);
					webResourceResponse = new WebResourceResponse("image/png", "utf-8", imgAssets);
				} else if (url.endsWith("movie_label_bg.png")) {
					InputStream imgAssets = getResources().openRawResource(R.drawable.movie_label_bg);
					webResourceResponse = new WebResourceResponse("image/png", "utf-8", imgAssets);
				} else if (url.endsWith("movie_play_button.png")) {
					InputStream imgAssets = getResources().openRawResource(R.drawable.movie_play_button);
					webResourceResponse = new WebResourceResponse("image/png", "utf-8", imgAssets);
				} else if (url.endsWith("pull-icon@2x.png")) {
					InputStream imgAssets = getResources().openRawResource(R.drawable.pull_icon_2x);
					webResourceResponse = new WebResourceResponse("image/png", "utf-8", imgAssets);
				} else if (url.endsWith("iscroll-probe.js")) {
					InputStream jsAssets = getResources().openRawResource(R.raw.iscroll_probe_js);
					webResourceResponse = new WebResourceResponse("text/javascript", "utf-8", jsAssets);
				} else if (url.endsWith("jquery.min.js")) {
					InputStream jsAssets = getResources().openRawResource(R.raw.jquery_min_js);
					webResourceResponse = new WebResourceResponse("text/javascript", "utf-8", jsAssets);
				} else if (url.endsWith("jquery-dateFormat.min.js")) {
					InputStream jsAssets = getResources().openRawResource(R.raw.jquery_dateformat_min_js);
					webResourceResponse = new WebResourceResponse("text/javascript", "utf-8", jsAssets);
				} else if (url.endsWith("jquery.timeago.js")) {
					InputStream jsAssets = getResources().openRawResource(R.raw.jquery_timeago_js);
					webResourceResponse = new WebResourceResponse("text/javascript", "utf-8", jsAssets);
				} else if (url.endsWith("bootstrap.min.css")) {
					InputStream cssAssets = getResources().openRawResource(R.raw.bootstrap_min_css);
					webResourceResponse = new WebResourceResponse("text/css", "utf-8", cssAssets);
				} else if (url.endsWith("style.css")) {
					InputStream cssAssets = getResources().openRawResource(R.raw.style_css);
					webResourceResponse = new WebResourceResponse("text/css", "utf-8", cssAssets);
				} else if (url.endsWith("find.css")) {
					InputStream cssAssets = getResources().openRawResource(R.raw.find_css);
					webResourceResponse = new WebResourceResponse("text/css", "utf-8", cssAssets);
				} else {
					// Anything not listed is left to the default handling, which loads it
					// normally.
					webResourceResponse = super.shouldInterceptRequest(view, url);
				}
				return webResourceResponse;
			}
		});
		webView.loadUrl(url);
		initWebViewSettings();
	}

	private void initWebViewSettings() {
		// WebView加载web资源
		WebSettings webSetting = webView.getSettings();
		// 支持javascript
		webSetting.setJavaScriptEnabled(true);

		// With saving disabled, the view's state is not kept in the saved instance state.
		webView.setSaveEnabled(false);
		// 允许JavaScript自动打开新窗口
		webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
		// 设置可以访问文件
		webSetting.setAllowFileAccess(true);
		webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS); // 适应内容大小
		// 设置支持缩放
		webSetting.setSupportZoom(true);
		webSetting.setBuiltInZoomControls(true);
		webSetting.setUseWideViewPort(true);
		webSetting.setSupportMultipleWindows(true);
		// 设置为true，将设置自适应屏幕，也就是兼容模式
		webSetting.setLoadWithOverviewMode(true);
		// 设置是否开启DOM storage API功能
		webSetting.setDomStorageEnabled(true);
		webSetting.setAppCacheEnabled(true);
		webSetting.setDatabaseEnabled(true);
		// 设置是否开启定位功能
		webSetting.setGeolocationEnabled(true);
		// 应用缓存大小不设上限
		webSetting.setAppCacheMaxSize(Long.MAX_VALUE);
		// 关于插件
		webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);
		// 设置渲染优先级和缓存模式
		webSetting.setRenderPriority(WebSettings.RenderPriority.HIGH);
		webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);

	}

	@Override
	protected void onResume() {
		if (webView != null) {
			webView.onResume();
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		if (webView != null) {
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
		int id = v.getId();
		if (id == R.id.back_linlayout) {
			finish();
		} else if (id == R.id.opt_linlayout) {
			// Before the first page load finishes, the page functions the menu relies on may not
			// exist yet, so the user only gets a wait message.
			if (!isLoadingFinish) {
				showToast(R.string.load_page_alart);
			} else {
				// The page is told first through callRightMenu, and then the popup is shown over
				// the bottom edge of the web view.
				webView.loadUrl("javascript:callRightMenu()");
				mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
				mPopupWindow.showAtLocation(webView, Gravity.BOTTOM, 0, 0);
			}
		}
	}

	/**
	 * 下载进度显示时，返回键取消下载
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is intercepted only while the download progress panel is visible.
		if (keyCode == KeyEvent.KEYCODE_BACK && progress_layout.getVisibility() == View.VISIBLE) {
			mFileDownLoad.deleteDownLoad(mVideoUrl);
			progress_layout.setVisibility(View.GONE);
			// Returning false skips the superclass's back handling, so this back press cancels the
			// download and does not close the page.
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void showToast(final int messageId) {
		// The page's bridge calls this on its own thread: the toast is made on the UI thread.
		runOnUiThread(new Runnable() {
			public void run() {
		// The bridge can call showToast off the main thread, and the runnable keeps every Toast
		// access on the UI thread.
		if (mToast == null) {
			mToast = Toast.makeText(FindActivity.this, messageId, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(messageId);
			mToast.setDuration(Toast.LENGTH_SHORT);
		}
		mToast.show();
			}
		});
	}

	@Override
	public void showToast(final String info) {
		runOnUiThread(new Runnable() {
			public void run() {
		if (mToast == null) {
			mToast = Toast.makeText(FindActivity.this, info, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(info);
			mToast.setDuration(Toast.LENGTH_SHORT);
		}
		mToast.show();
			}
		});
	}

	private boolean checkSDCard() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	private String getFile(String fileName) {
		String filePath = null;
		// 是否插入SD卡
		if (checkSDCard()) {
			// Downloads go to a fixed prisavanDownLoad folder on external storage, which is
			// created if it is missing.
			String fileFolder = Environment.getExternalStorageDirectory().getPath() + "/prisavanDownLoad";
			// 创建目录  
	        File dirFile = new File(fileFolder);
	        if(!dirFile.exists()){  
	        	dirFile.mkdirs();  
	        }
			filePath = fileFolder + "/" + fileName;
		} else {
			// With no mounted external storage the caller receives null instead of a path.
			filePath = null;
		}

		return filePath;
	}

	private void initPopWindow() {

		View popView = getLayoutInflater().inflate(R.layout.popup_window, null);
		// Full width and wrapping its content; the transparent background together with
		// outside-touchable lets a tap outside close the popup.
		mPopupWindow = new PopupWindow(popView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);

		RelativeLayout collect_btn = (RelativeLayout) popView.findViewById(R.id.collect_btn);
		RelativeLayout save_btn = (RelativeLayout) popView.findViewById(R.id.save_btn);
		RelativeLayout delete_btn = (RelativeLayout) popView.findViewById(R.id.delete_btn);
		RelativeLayout exit_btn = (RelativeLayout) popView.findViewById(R.id.exit_btn);

		collect_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				webView.loadUrl("javascript:addFavorite()");
				mPopupWindow.dismiss();
			}
		});

		save_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup stays open when no video URL has been reported yet.
				if (mFileDownLoad != null && mVideoUrl != null) {
					mPopupWindow.dismiss();
					String fileName = null;
					String[] urlParts = mVideoUrl.split("/");
					fileName = urlParts[urlParts.length - 1];
					// An empty name, "." or ".." is rejected, so the saved file always sits
					// directly inside the download folder.
					if (fileName != null && fileName.length() > 0 && !".".equals(fileName) && !"..".equals(fileName)) {
						String pathName = getFile(fileName);
						// The panel shown here is the one onKeyDown checks to cancel, and onFinish
						// hides it again.
						progress_layout.setVisibility(View.VISIBLE);
						mFileDownLoad.downloadfile(FindActivity.this, mVideoUrl, pathName, new FileDownLoad.FileDownLoadCallback() {
							@Override
							public void onSucess(String filepath) {
								showToast(String.format(getString(R.string.download_success), "sdcard/prisavanDownLoad/"));
							}

							@Override
							public void onFailue(String errMsg) {
								showToast(R.string.download_fail);
							}

							@Override
							public void onUpdata(long currentbyts, long totals) {
								// Multiplying by 1f makes this float division; for 512 of 2048
								// bytes it gives 0.25 * 100 = 25. With totals of 0 the result is
								// NaN or Infinity, which the int cast turns into 0 or
								// Integer.MAX_VALUE.
								int progress = (int) ((currentbyts * 1f / totals) * 100);
								mProgressBar.setProgress(progress);
							}

							@Override
							public void onFinish() {
								progress_layout.setVisibility(View.GONE);
							}
						});
					}
				}
			}
		});
		
		delete_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				webView.loadUrl("javascript:deleteFavorite()");
				mPopupWindow.dismiss();
			}
		});

		exit_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
			}
		});
	}

	/**
	 * Created as a field while the activity is built on the main thread, so handleMessage runs
	 * there and can touch the web view; only message 0, sent by the comment thread, is acted on.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				showToast(R.string.comment_response_success);
				// The reload brings back the page with the new comment, and login is then pushed
				// again because the page does not carry it over on its own.
				webView.reload();
				String user_id = CommUtil.blowfishDecrypt(userInfo.getString("uid", ""));
				if (!user_id.equals("") && webView != null) {
					webView.loadUrl("javascript:setLogin('" + SHAEncrypt.bin2hex(user_id) + "')");
				}
				break;
			default:
				break;
			}
		};
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// 6000 is the request code nologin uses to open the login screen; the result code is not
		// checked, and the uid is read again so the page learns of a login made there.
		if (requestCode == 6000) {
			String user_id = CommUtil.blowfishDecrypt(userInfo.getString("uid", ""));
			if (!user_id.equals("") && webView != null) {
				webView.loadUrl("javascript:setLogin('" + SHAEncrypt.bin2hex(user_id) + "')");
			}
		}			
	}

	/**
	 * Its methods run on a thread owned by the web view, so anything that touches views is posted
	 * with runOnUiThread.
	 */
	class FindActivityJavaScriptInterface {
		@JavascriptInterface
		public void getInfo(String user_id, String alarmId, String addFavorite, String deleteFavorite, String videoUrl) {
			// Only the video URL is kept; the other arguments are ignored.
			mVideoUrl = videoUrl;
		}

		@JavascriptInterface
		public void comment(final String alarmid) {
			// The page's bridge calls this on its own thread: the dialog is made on the UI thread.
			runOnUiThread(new Runnable() {
				public void run() {
			// myBuilder has to run before the findViewById calls below, since it is what inflates
			// and assigns CustomView.
			final AlertDialog.Builder builder = myBuilder(FindActivity.this);
			final AlertDialog dialog = builder.show();
			dialog.setCanceledOnTouchOutside(false);
			Button cancel_btn = (Button) CustomView.findViewById(R.id.cancel_btn);
			cancel_btn.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			Button submit_btn = (Button) CustomView.findViewById(R.id.submit_btn);
			submit_btn.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					EditText comment_et = (EditText) CustomView.findViewById(R.id.comment_et);
					// The user id, nickname and text are read when submit is pressed, not when the
					// dialog opens.
					final String user_id = CommUtil.blowfishDecrypt(userInfo.getString("uid", ""));
					final String nickName = userInfo.getString("nickName", "");
					final String comment = comment_et.getText().toString();
					// The find server is not called on the UI thread; message 0 shows the result.
					new Thread() {
						public void run() {
					String strResult = null;
					// The id is sent in its bin2hex form, the same form setLogin gives the page.
					strResult = SendToServerImplement.getImplementInstance().sendCommentToFindServer(comment, alarmid, SHAEncrypt.bin2hex(user_id), nickName);

					if (strResult != null) {
						try {
							JSONObject jsonResult = new JSONObject(strResult);
							// Only a JSON reply whose code is "1000" triggers the success toast
							// and reload; a null reply, any other code or unparsable JSON gives no
							// feedback.
							if ("1000".equals(jsonResult.getString("code"))) {
								handler.sendEmptyMessage(0);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
						}
					}.start();
					// The dialog closes as soon as the thread starts and does not wait for the
					// server's reply.
					dialog.dismiss();
				}
			});
				}
			});
		}

		@JavascriptInterface
		public void share(String href) {
			String sessionId = userInfo.getString("sessionId", "");
			// Sharing requires a non-empty sessionId; without one the call does nothing.
			if (!sessionId.equals("")) {
				String nickName = userInfo.getString("nickName", "");
				ShareSDKUtils.showShare(FindActivity.this, nickName, getApplicationContext().getString(R.string.share_video_note_minds), href, null);
			}
		}

		@JavascriptInterface
		public void nologin() {
			showToast(R.string.find_need_login);
			// The request code 6000 routes the login result to onActivityResult, which then
			// re-sends setLogin.
			startActivityForResult(new Intent(FindActivity.this, UserAccountLoginActivity.class), 6000);
		}

		@JavascriptInterface
		public void alert(String str) {
			// Only the exact strings "success" and "fail" produce a toast; any other value is
			// ignored.
			if ("success".equals(str)) {
				showToast(R.string.find_operate_success);
			} else if ("fail".equals(str)) {
				showToast(R.string.find_operate_fail);
			}

		}

		/**
		 * Returns a builder with a freshly inflated comment view and stores that view in
		 * CustomView as a side effect for comment to use.
		 */
		protected AlertDialog.Builder myBuilder(FindActivity dialogWindows) {
			LayoutInflater inflater = getLayoutInflater();
			AlertDialog.Builder builder = new AlertDialog.Builder(dialogWindows);
			CustomView = inflater.inflate(R.layout.find_comment_view, null);
			return builder.setView(CustomView);

		}
	}
}
