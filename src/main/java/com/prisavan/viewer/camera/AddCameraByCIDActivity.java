/*
 * Collects a CID, user name and password, checks that none is empty, then hands them to an
 * AddCidHandler that sends the request and reports back through this activity's Handler.
 * handleMessage dismisses the progress dialog and maps each message code either to a toast or to
 * finishing with a result. An invalid session finishes with result code 4 instead of RESULT_OK.
 * The handler field is initialized at construction, before onCreate passes it to AddCidHandler.
 */
package com.prisavan.viewer.camera;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.prisavan.viewer.camera.data.AddCidHandler;
import com.prisavan.viewer.camera.monitor.R;
import com.prisavan.viewer.camera.utils.CommonUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * Adds a camera by its CID, user name and password.
 * 通过ID添加设备。
 */
public class AddCameraByCIDActivity extends BasicActivity {

	private EditText mCidEditText;
	private EditText mUserEditText;
	private EditText mPasswordEditText;

	/**
	 * Set when the request reports an invalid session; decides the result
	 * code returned to the caller.
	 */
	private boolean sessionidExit = false;
	private InputMethodManager imm;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, so this call comes first.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_add_camera_by_cid);
		customTitleBar(R.layout.athome_camera_title_bar_with_button,
				R.string.root_sidebar_add_cid_label, R.string.back_nav_item, 0,
				2);

		mCidEditText = (EditText) findViewById(R.id.camera_add_by_cid_cid);
		mUserEditText = (EditText) findViewById(R.id.camera_add_by_cid_user);
		mPasswordEditText = (EditText) findViewById(R.id.camera_add_by_cid_pass);

		findViewById(R.id.add_cid_Btn).setOnClickListener(this);
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		// The Handler given here is where the request's outcome codes arrive.
		addCidHandler = new AddCidHandler(this, userInfo, handler);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Only the add button starts a request; other clicks are left to the superclass.
		if (v.getId() == R.id.add_cid_Btn) {
			String cidStr = mCidEditText.getText().toString().trim();
			String userStr = mUserEditText.getText().toString().trim();
			String passStr = mPasswordEditText.getText().toString().trim();
			// Trimmed fields are checked in order CID, user, password; the first empty one gets
			// focus and the soft keyboard and no request is sent, e.g. a filled CID with a blank
			// user focuses the user field.
			if (CommonUtil.isEmpty(cidStr)) {
				// Needed so requestFocus can succeed while the device is in touch mode.
				mCidEditText.setFocusableInTouchMode(true);
				mCidEditText.requestFocus();
				imm.showSoftInput(mCidEditText, 0);
				return;
			} else if (CommonUtil.isEmpty(userStr)) {
				mUserEditText.setFocusableInTouchMode(true);
				mUserEditText.requestFocus();
				imm.showSoftInput(mUserEditText, 0);
				return;
			} else if (CommonUtil.isEmpty(passStr)) {
				mPasswordEditText.setFocusableInTouchMode(true);
				mPasswordEditText.requestFocus();
				imm.showSoftInput(mPasswordEditText, 0);
				return;
			}

			// Shown before the request and dismissed in handleMessage whichever code comes back.
			progressDialog(R.string.loading_label);
			addCidHandler.setRequestValue(cidStr, userStr, passStr, 0);
			addCidHandler.addCIDUser();

		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private AddCidHandler addCidHandler;
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Dismissing for every code ensures any reply ends the loading state.
			if (dialog != null) {
				dialog.dismiss();
			}
			// Request succeed 请求成功
			if (msg.what == 0) {
				returnActivityResult();
			}
			// invalid session 无效的sessionid
			else if (msg.what == 2) {
				// Must be set before returnActivityResult, which reads it to choose result code 4.
				sessionidExit = true;
				returnActivityResult();
			}
			// Request failed 请求失败
			else if (msg.what == 1) {
				// Failure codes keep the activity open so the user can retry.
				showToast(R.string.warnning_request_failed);
			}
			// added cid that already exist  已经添加的cid
			else if (msg.what == 10) {
				showToast(R.string.warnning_cid_already_exist);
			} else if (msg.what == 1050) { // cid count reached the upper limit
				showToast(R.string.cid_number_reach_upper_limit_tips);
			}
		}
	};

	/**
	 * Reached only on success or invalid session; the caller tells them apart by the result code.
	 */
	private void returnActivityResult() {
		if (sessionidExit) {
			// invalid session
			setResult(4);
		} else {
			// set result OK 设置结果ok
			setResult(RESULT_OK);
		}
		finish();
	}
}
