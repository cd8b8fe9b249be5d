/*
 * Edits the user name and password stored for one camera CID. The camera bean comes in through the
 * avsbean extra and fills the fields. On save, empty inputs are caught before the values go
 * through EditCidHandler, whose outcome arrives as a message code in handler. Success returns
 * RESULT_OK with the CID under delete_cid, while code 2 returns result code 4 instead.
 */
package com.prisavan.viewer.camera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.prisavan.viewer.camera.data.EditCidHandler;
import com.prisavan.viewer.camera.monitor.R;
import com.prisavan.viewer.camera.utils.CommonUtil;
import com.galdaDor.AvsBean;
import com.umeng.analytics.MobclickAgent;

@SuppressLint("HandlerLeak")
public class EditCameraByCIDActivity extends BasicActivity {

	private EditText mUserEditText;
	private EditText mPasswordEditText;

	private TextView mCidNumTextView;

	private EditCidHandler editCidHandler;

	private String edit_cid;
	private String userStr;
	private String passStr;
	private InputMethodManager imm;
	/**
	 * Set only by message code 2, and switches returnActivityResult to result code 4.
	 */
	private boolean sessionid_exit = false;

	/**
	 * Outcome codes from EditCidHandler. 0 means success, 1 means failure while staying on the
	 * screen, 2 sets sessionid_exit before returning, and 3 means failure and closing. The
	 * progress dialog is dismissed for every code.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (dialog != null) {
				dialog.dismiss();
			}
			if (msg.what == 0) {
				returnActivityResult();
			} else if (msg.what == 1) {
				Toast.makeText(EditCameraByCIDActivity.this,
						R.string.warnning_request_failed, Toast.LENGTH_SHORT)
						.show();
			} else if (msg.what == 2) {
				sessionid_exit = true;
				returnActivityResult();
			} else if (msg.what == 3) {
				// Unlike code 1, this closes the screen without setting a result here.
				showToast(R.string.warnning_request_failed);
				finish();
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_camera_by_cid);
		customTitleBar(R.layout.athome_camera_title_bar_with_button,
				R.string.edit_cid_controller_title, R.string.back_nav_item,
				R.string.save_btn, 0);

		mCidNumTextView = (TextView) findViewById(R.id.cid_num);
		mUserEditText = (EditText) findViewById(R.id.camera_add_by_cid_user);
		mPasswordEditText = (EditText) findViewById(R.id.camera_add_by_cid_pass);
		readIntentExtra();
		imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		editCidHandler = new EditCidHandler(this, userInfo, handler);
	}

	private void readIntentExtra() {
		Intent intent = getIntent();
		AvsBean avsBean = (AvsBean) intent.getSerializableExtra("avsbean");
		mCidNumTextView.setText(avsBean.getCid());
		edit_cid = avsBean.getCid();
		String user = avsBean.getCuser();
		String password = avsBean.getCpasswd();
		// Null fields become empty strings so setSelection below can use length() to put the
		// cursor at the end of each field.
		if (edit_cid == null)
			edit_cid = "";
		if (user == null)
			user = "";
		if (password == null)
			password = "";
		mPasswordEditText.setText(password);
		mPasswordEditText.setSelection(password.length());
		mUserEditText.setText(user);
		mUserEditText.setSelection(user.length());
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		// Only this view triggers a save; other clicks are left to BasicActivity.
		if (id == R.id.opt_linlayout) {
			saveServerConfigInfo();
		}
	}

	public void saveServerConfigInfo() {
		userStr = mUserEditText.getText().toString();
		passStr = mPasswordEditText.getText().toString();
		// The first field CommonUtil reports as empty gets focus and the soft keyboard, and no
		// request is sent until both fields are filled.
		if (CommonUtil.isEmpty(userStr)) {
			mUserEditText.setFocusableInTouchMode(true);
			mUserEditText.requestFocus();
			imm.showSoftInput(mUserEditText, 0);
		} else if (CommonUtil.isEmpty(passStr)) {
			mPasswordEditText.setFocusableInTouchMode(true);
			mPasswordEditText.requestFocus();
			imm.showSoftInput(mPasswordEditText, 0);
		} else {
			editCIDUser(userStr, passStr, edit_cid);
		}
	}

	private void editCIDUser(String user, String password, String cid) {
		// The progress dialog is shown before the request; handler dismisses it on whatever code
		// comes back.
		progressDialog(R.string.waiting_label);
		editCidHandler.setRequestValue(cid, user, password);
		editCidHandler.editCid();
	}

	/**
	 * Sets the caller's result for codes 0 and 2, then always finishes.
	 */
	private void returnActivityResult() {
		if (sessionid_exit) {
			setResult(4);
		} else {
			Intent intent = new Intent();
			intent.putExtra("delete_cid", edit_cid);
			setResult(Activity.RESULT_OK, intent);
		}
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Analytics session tracking is paired across onResume and onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
