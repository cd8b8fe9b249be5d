/*
 * Shows the user's violation reports in a Tencent X5 web view, with a progress bar visible while
 * each page loads. The uid is decrypted once in onCreate, and the report page is loaded again on
 * every resume with the hashed uid in its query.
 */
package com.prisavan.viewer.camera;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;

import com.prisavan.viewer.camera.monitor.R;
import com.prisavan.viewer.camera.utils.CommUtil;
import com.prisavan.viewer.camera.utils.SHAEncrypt;
import com.prisavan.viewer.camera.viewtools.ProgressWebView;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * 违规举报
 */
public class IllegalReportActivity extends BasicActivity {
    private ProgressWebView mProgressWebView;
    private ProgressBar mProgressBarView;
    /**
     * Set in onCreate from the encrypted uid stored in the inherited userInfo preferences;
     * onResume reads it.
     */
    private String    Uid;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mall);
        initView();
        // This client only toggles the progress bar, so link handling stays with the X5 view's
        // defaults.
        mProgressWebView.setWebViewClient(new WebViewClient(){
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
        initWebViewSettings();
        // This runs after the WebView is set up and before the first onResume, so Uid is always
        // set by the time the page loads.
        Uid = CommUtil.blowfishDecrypt(userInfo.getString("uid", ""));
    }
    
    private void initView() {
        customTitleBar(R.layout.athome_camera_title_bar_with_button, R.string.my_report_label,
                R.string.back_nav_item, R.string.save_btn, 2);
        mProgressWebView = (ProgressWebView) findViewById(R.id.shop_mall);
        mProgressBarView = (ProgressBar) findViewById(R.id.progressBar);
    }
    
    private void initWebViewSettings() {
        // Uses the same settings as the discovery page, but on the X5 settings class.
        WebSettings webSetting = mProgressWebView.getSettings();
        webSetting.setJavaScriptEnabled(true);
        mProgressWebView.setSaveEnabled(false);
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
        // Loading here, not in onCreate, reloads the report page each time the activity returns to
        // the foreground, so the list is refreshed after returning from another screen.
        mProgressWebView.loadUrl("http://203.0.113.10/find/myreport.html?uid=/\""
                + SHAEncrypt.bin2hex(Uid) + "\"");
        super.onResume();
    }
    
    @Override
    protected void onPause() {
        // Pausing the view stops its page activity while the activity is in the background.
        if (mProgressWebView != null) {
            mProgressWebView.onPause();
        }
        super.onPause();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
