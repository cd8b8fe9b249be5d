/*
 * Shows one camera's CID and device name and lets the user rename it, change its password or
 * delete it. The CID, user name and camera bean arrive as intent extras in onCreate. onResume then
 * reads the cached device info for that CID and refreshes the labels. The rename and password
 * screens report back through onActivityResult under request codes 1 and 2. Deletion goes through
 * a confirmation dialog to EditCidHandler, whose reply reaches delHandler on the main thread.
 */
package com.prisavan.viewer.camera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.prisavan.viewer.camera.dao.AvsInfoCache;
import com.prisavan.viewer.camera.data.EditCidHandler;
import com.prisavan.viewer.camera.monitor.R;
import com.prisavan.viewer.camera.utils.CommonUtil;
import com.galdaDor.AvsBean;
import com.galdaDor.AvsInfoBean;

@SuppressLint("HandlerLeak")
public class CidEditAvsInfoActivity extends BasicActivity {
	private String cidStr;
	private String username;
	private String deviceName;
	private AvsInfoBean avsInfoBean;

	private TextView mCidNameTextView;
	private TextView mCameraNameTextView;

	private AvsBean avsBean;
	private EditCidHandler editCidHandler;

	private Intent intent;

	/**
	 * Receives the delete outcome from EditCidHandler. Code 0 closes the screen, returning the
	 * RESULT_OK set in onCreate. Any other code keeps the screen open and shows a failure toast.
	 * The progress dialog is dismissed first in both cases.
	 */
	private Handler delHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (dialog != null) {
				dialog.dismiss();
			}
			if (msg.what == 0) {
				finish();
			} else {
				Toast.makeText(CidEditAvsInfoActivity.this,
						R.string.warnning_request_failed, Toast.LENGTH_SHORT)
						.show();
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The custom title feature must be requested before any content view is set, so this call
		// comes ahead of super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cid_edit_avs_info);
		customTitleBar(R.layout.athome_camera_title_bar_with_button,
				R.string.cid_cell_camera_label, R.string.back_nav_item,
				R.string.save_btn, 2);
		// Set up front so that leaving this screen by any path, including after a successful
		// delete, reports RESULT_OK to the caller.
		setResult(Activity.RESULT_OK);

		// initView has to run first because readIntentExtra writes into mCameraNameTextView.
		initView();
		readIntentExtra();
		editCidHandler = new EditCidHandler(this, userInfo, delHandler);
	}

	private void initView() {
		mCidNameTextView = (TextView) findViewById(R.id.cid_name);
		mCameraNameTextView = (TextView) findViewById(R.id.camera_name);
		findViewById(R.id.camer_name_layout).setOnClickListener(this);
		findViewById(R.id.change_password_layout).setOnClickListener(this);
		findViewById(R.id.delete_btn).setOnClickListener(this);
	}

	private void readIntentExtra() {
		// serv_cid 和 username
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// cidStr is also the key used for the AvsInfoCache lookup in onResume, so that lookup
		// depends on this extra.
		cidStr = bundle.getString("serv_cid");
		username = bundle.getString("serv_user");
		mCameraNameTextView.setText(username);
		// This bean, not cidStr, supplies the cid, user and password sent with a delete request.
		avsBean = (AvsBean) bundle.get("avsBean");
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		// A fresh Intent carries cidStr to whichever child screen is opened. Request codes 1 and 2
		// are matched again in onActivityResult.
		intent = new Intent();
		intent.putExtra("cidStr", cidStr);
		if (id == R.id.camer_name_layout) {
			intent.setClass(this, SettingCameraNameActivity.class);
			intent.putExtra("servername", deviceName);
			startActivityForResult(intent, 1);
		} else if (id == R.id.change_password_layout) {
			intent.setClass(this, CameraChangePasswordActivity.class);
			intent.putExtra("avsname", deviceName);
			intent.putExtra("avsuser", username);
			startActivityForResult(intent, 2);
		} else if (id == R.id.delete_btn) {
			deleteCarRecorder(avsBean.getCid(), avsBean.getCuser(),
					avsBean.getCpasswd());
		}
	}

	private void deleteCarRecorder(final String edit_cid, final String userStr,
			final String passStr) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(CidEditAvsInfoActivity.this);
		builder.setTitle(R.string.warnning_be_sure_to_del_cid);
		builder.setMessage(R.string.warnning_prompt_delete_server);
		// Not cancelable, so the dialog closes only through one of its two buttons.
		builder.setCancelable(false);
		builder.setNeutralButton(R.string.cancel_btn,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						builder.create().dismiss();
					}
				});
		builder.setPositiveButton(R.string.remove_btn,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						builder.create().dismiss();
						// The progress dialog stays up until delHandler dismisses it once the
						// request reports back.
						progressDialog(R.string.loading_label);
						// The request values must be set before deleteCid is called.
						editCidHandler.setRequestValue(edit_cid, userStr,
								passStr);
						editCidHandler.deleteCid();
					}
				});
		builder.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Rename result: the new name is stored as returned and shown trimmed, so " Door "
		// displays as "Door".
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			deviceName = data.getStringExtra("avsname");
			mCameraNameTextView.setText(deviceName.trim());
		} else if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
			// The password screen returns the possibly changed user name under new_user.
			username = data.getStringExtra("new_user");
			mCameraNameTextView.setText(username);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the return from a child screen. The label is therefore
		// rewritten from the cache after onActivityResult has set it.
		avsInfoBean = AvsInfoCache.getInstance().getAvsInfo(cidStr);
		deviceName = avsInfoBean.getBasicInfo().getDeviceName();
		
		mCidNameTextView.setText(cidStr);
		// An empty name falls back to a default label. A non-empty name is shown trimmed.
		if (CommonUtil.notEmpty(deviceName)) {
			mCameraNameTextView.setText(deviceName.trim());
		} else {
			mCameraNameTextView.setText(R.string.default_new_device_name);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
