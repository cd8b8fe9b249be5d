/*
 * Screens extend this class to share its setup in onCreate and its teardown in onDestroy. onCreate
 * opens userInfo, registers the screen with the MainApplication and registers one receiver for
 * both network changes and camera session broadcasts. onDestroy marks the screen gone, removes
 * that receiver and dismisses the progress dialog. Subclasses must call super.onCreate before
 * using userInfo or application. openDialogMessage ignores every request once the screen is
 * finishing or destroyed.
 */
package com.prisavan.viewer.camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.prisavan.viewer.camera.monitor.R;
import com.prisavan.viewer.camera.utils.Constants;
import com.prisavan.viewer.camera.utils.NetWorkUtil;
import com.taltavik.rvs.viewer.constant.RvsSessionState;

/**
 * Base of the app's screens: the shared preferences, the custom title bar, toasts, progress and
 * message dialogs. A screen that sets isShowConnect is told when the session to the camera it
 * opened (Constants.connectCid) drops; unless isShowNetWorkDialog is cleared, a screen is told
 * when the phone loses its network.
 */
public class BasicActivity extends Activity implements View.OnClickListener {
	/**
	 * This is set in onCreate, so it is usable only after super.onCreate has run.
	 */
	protected SharedPreferences userInfo;
	/**
	 * It stays null when the Application object is not a MainApplication.
	 */
	protected MainApplication application;
	/**
	 * The single progress dialog. progressDialog creates it on first use and reuses it, and
	 * onDestroy dismisses it.
	 */
	protected ProgressDialog dialog;
	/**
	 * Set first in onDestroy, so that dialogs and background loops can tell that the screen is
	 * gone.
	 */
	protected boolean isDestory = false;
	/** Whether the OK of a message dialog also closes the screen. */
	protected boolean isExit = true;
	protected boolean isShowConnect = false;
	protected boolean isShowNetWorkDialog = true;

	/**
	 * One receiver handles both registered actions. Network changes are checked by their action;
	 * anything else is treated as a session broadcast carrying "cid" and "connected" extras.
	 */
	private BroadcastReceiver stateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
				// Only a result of 0 opens this dialog. The dialog is cancelable, and its OK
				// leaves the screen open.
				if (isShowNetWorkDialog && NetWorkUtil.netWorkIsAvailable(context) == 0) {
					openDialogMessage(R.string.alert_title, R.string.network_disconnect, true, false);
				}
			} else if (isShowConnect && String.valueOf(Constants.connectCid).equals(intent.getStringExtra("cid"))
					&& intent.getIntExtra("connected", 0) != RvsSessionState.CONNECTED.intValue()) {
				// Reached only when the "cid" extra equals String.valueOf(Constants.connectCid)
				// and "connected" is not CONNECTED. A missing "connected" extra counts as 0. The
				// dialog cannot be cancelled, and its OK closes the screen.
				openDialogMessage(R.string.alert_title, R.string.warnning_tunnel_disconnected, false, true);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userInfo = getSharedPreferences("", MODE_PRIVATE);
		// Only a MainApplication gets the screen through addActivity. Otherwise application stays
		// null.
		if (getApplication() instanceof MainApplication) {
			application = (MainApplication) getApplication();
			application.addActivity(this);
		}
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction("com.taltavik.athome.camera.avs.session.state");
		// RECEIVER_EXPORTED lets the receiver take broadcasts from outside the app as well. It is
		// paired with unregisterReceiver in onDestroy, and both must stay.
		registerReceiver(stateReceiver, filter, Context.RECEIVER_EXPORTED);
	}

	@Override
	protected void onDestroy() {
		// Set before teardown, so an openDialogMessage call that arrives meanwhile is dropped.
		isDestory = true;
		unregisterReceiver(stateReceiver);
		// Dismissing here keeps a still-visible progress dialog from outliving the activity's
		// window.
		if (dialog != null) {
			dialog.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * The title bar's back button closes the screen.
	 */
	@Override
	public void onClick(View v) {
		// Other ids fall through, so subclasses override onClick, call super and check their own
		// ids. The right button's clicks arrive here too.
		if (v.getId() == R.id.back_linlayout) {
			finish();
		}
	}

	/**
	 * Fills the custom title bar (the screen asked for FEATURE_CUSTOM_TITLE): the title, the back
	 * label and, in mode 0, the right button with its label. Both buttons report to onClick.
	 */
	public void customTitleBar(int titleLayout, int title, int leftText, int rightText, int mode) {
		// Resolves the title resource and hands off to the String version.
		customTitleBar(titleLayout, getString(title), leftText, rightText, mode);
	}

	public void customTitleBar(int titleLayout, String title, int leftText, int rightText, int mode) {
		// This works only if the screen called requestWindowFeature(FEATURE_CUSTOM_TITLE) before
		// setContentView. After that, the lookups below find the title bar's views.
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, titleLayout);
		((TextView) findViewById(R.id.title_name)).setText(title);
		((TextView) findViewById(R.id.back_btn)).setText(leftText);
		findViewById(R.id.back_linlayout).setOnClickListener(this);
		View opt = findViewById(R.id.opt_linlayout);
		// For example, mode 2 with rightText 0, as MallActivity passes, hides the right button.
		// Mode 0 shows it and makes it clickable.
		if (mode == 0) {
			// 0 means no resource, so the label from the layout stays.
			if (rightText != 0) {
				((TextView) findViewById(R.id.opt_btn)).setText(rightText);
			}
			opt.setVisibility(View.VISIBLE);
			opt.setOnClickListener(this);
		} else {
			opt.setVisibility(View.GONE);
		}
	}

	/**
	 * May be called from any thread.
	 */
	public void showToast(final int resId) {
		showToast(getString(resId));
	}

	public void showToast(final String text) {
		// Posting through runOnUiThread lets worker threads show toasts. On the UI thread it runs
		// at once.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				android.widget.Toast.makeText(BasicActivity.this, text, android.widget.Toast.LENGTH_SHORT).show();
			}
		});
	}

	public void progressDialog(int resId) {
		// Reused, so repeated calls change the message of one dialog instead of stacking several.
		if (dialog == null) {
			dialog = new ProgressDialog(this);
			// Touches outside do not close it, but the back key still can unless
			// setCancelable(false) is set.
			dialog.setCanceledOnTouchOutside(false);
		}
		dialog.setMessage(getString(resId));
		dialog.show();
	}

	public void progressDialog(int resId, boolean cancelable) {
		progressDialog(resId);
		// Applied after show. The setting stays on the shared dialog for later calls that do not
		// pass one.
		dialog.setCancelable(cancelable);
	}

	public void progressDialogs() {
		progressDialog(R.string.loading_label);
	}

	public void openDialogMessage(int title, int message) {
		openDialogMessage(title, message, true);
	}

	public void openDialogMessage(int title, int message, boolean cancelable) {
		// Falls back to isExit, which is true unless a subclass clears it.
		openDialogMessage(title, message, cancelable, isExit);
	}

	/**
	 * @param exit whether OK also closes the screen
	 */
	public void openDialogMessage(int title, int message, boolean cancelable, final boolean exit) {
		// A finishing or destroyed activity has no usable window for a dialog, so the request is
		// dropped.
		if (isDestory || isFinishing()) {
			return;
		}
		new AlertDialog.Builder(this).setTitle(title).setMessage(message).setCancelable(cancelable)
				.setPositiveButton(R.string.ok_btn, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						d.dismiss();
						// exit is final so that the anonymous listener can capture it.
						if (exit) {
							finish();
						}
					}
				}).show();
	}
}
