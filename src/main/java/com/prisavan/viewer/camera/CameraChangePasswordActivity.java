/*
 * Lets a user change the login name and password of the camera identified by cidStr. Clicking the
 * button checks the three fields in order, shows a non-cancelable progress dialog, and asks the
 * shared Command object to change the credentials, keeping the returned request id.
 * onCmdRequestStatus matches that id: on status 0 it hands the new values to EditCidHandler,
 * otherwise it posts message 1 to handler. handler dismisses the dialog and either reports success
 * or shows a failure toast. The activity registers itself as the command callback in onCreate and
 * clears it in onDestroy.
 */
package com.prisavan.viewer.camera;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.prisavan.viewer.camera.data.EditCidHandler;
import com.prisavan.viewer.camera.monitor.R;
import com.prisavan.viewer.camera.utils.CommonUtil;
import com.taltavik.rvs.viewer.Command;
import com.taltavik.rvs.viewer.Viewer;
import com.taltavik.rvs.viewer.callback.CommandCallback;

/**
 * 登录摄像机后修改密码
 */
public class CameraChangePasswordActivity extends BasicActivity implements CommandCallback{
	private EditText mUsernameEditText;
	private EditText mNewPasswordEditText;
	private EditText mNewPasswordAgainEditText;
	private Button mChangePasswordButton;
	private String cidStr;
	private String userStr;
	private boolean liveVideo=false;
	private EditCidHandler editCidHandler;
	private Command cmd;
	private InputMethodManager imm ; 
	/**
	 * Id returned by changeStreamerLoginUserPwd; onCmdRequestStatus ignores status reports for any
	 * other request id.
	 */
	private long requestid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
			setContentView(R.layout.activity_camera_change_password);		
			customTitleBar(R.layout.athome_camera_title_bar_with_button,
					R.string.menu_change_password_label, R.string.back_nav_item,R.string.save_btn,2);
			
			cidStr =  getIntent().getStringExtra("cidStr");
			userStr =  getIntent().getStringExtra("avsuser");
			liveVideo = getIntent().getBooleanExtra("liveVideo", false);
			
			cmd=Viewer.getViewer().getCommand();
			// Makes this activity the command callback so onCmdRequestStatus receives results;
			// onDestroy sets it back to null.
			cmd.setCmdCallback(this);
			initView();
			
			imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			// handler is a field initializer, so it already exists when it is passed here.
			editCidHandler = new EditCidHandler(this,userInfo,handler);
	}
	
	private void initView(){
		mUsernameEditText = (EditText) findViewById(R.id.username);
		//直接设置为之前的用户名
		mUsernameEditText.setText(userStr);
		// Moves the cursor after the prefilled name. The avsuser extra must be present, since its
		// length is read without a null check.
		mUsernameEditText.setSelection(userStr.length());
		
		mNewPasswordEditText = (EditText) findViewById(R.id.new_pass);
		mNewPasswordAgainEditText = (EditText) findViewById(R.id.new_pass_again);
		mChangePasswordButton = (Button) findViewById(R.id.change_pass_btn);
		
		mChangePasswordButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				String passWord  = mNewPasswordEditText.getText().toString();
				String passWord2  = mNewPasswordAgainEditText.getText().toString();
				// The checks run in order and only the first failing one acts. An empty field gets
				// focus and the soft keyboard, and no request is sent.
				if (CommonUtil.isEmpty(mUsernameEditText.getText().toString())) {//用户名为空	
					mUsernameEditText.setFocusableInTouchMode(true);
					mUsernameEditText.requestFocus();
					imm.showSoftInput(mUsernameEditText, 0);
				}else if(CommonUtil.isEmpty(mNewPasswordEditText.getText().toString())){
					mNewPasswordEditText.setFocusableInTouchMode(true);
					mNewPasswordEditText.requestFocus();
					imm.showSoftInput(mNewPasswordEditText, 0);
				}else if(CommonUtil.isEmpty(mNewPasswordAgainEditText.getText().toString())){
					mNewPasswordAgainEditText.setFocusableInTouchMode(true);
					mNewPasswordAgainEditText.requestFocus();
					imm.showSoftInput(mNewPasswordAgainEditText, 0);
				}else if(passWord.length()<6||CommonUtil.isNumeric(passWord)||CommonUtil.isWord(passWord)){
					showToast(R.string.change_pwd_instruction_content);
				}else if(!passWord.equals(passWord2)){//两次输入的密码不一样
					Toast.makeText(CameraChangePasswordActivity.this, R.string.warnning_member_password_different, Toast.LENGTH_SHORT).show();
				}else{
					progressDialog(R.string.loading_label);
					// Non-cancelable, so the dialog stays up until handler dismisses it when the
					// result arrives.
					dialog.setCancelable(false);
					imm.hideSoftInputFromWindow(mNewPasswordEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					
					// cidStr must parse as a long, or Long.valueOf throws NumberFormatException.
					// The returned id is stored so that the asynchronous status callback can be
					// matched to this request.
					requestid=cmd.changeStreamerLoginUserPwd(Long.valueOf(cidStr),
							mUsernameEditText.getText().toString(), mNewPasswordEditText.getText().toString());
				}
			}
		});
	}

	Handler handler = new Handler() {
		
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (dialog!=null) {
				dialog.dismiss();
			}
			// 0 means success. Any other what value shows the same failure toast, including the 1
			// sent by onCmdRequestStatus.
			if (msg.what==0) {
				showToast(R.string.warnning_save_successfully);
				// When opened from live video, the activity stays open and shows an alert.
				// Otherwise the new user name goes back to the caller under new_user with
				// RESULT_OK.
				if (liveVideo) {
					openDialogMessage(R.string.alert_title, R.string.change_psw_success_hud_text, false,true);
				}else{
					Intent intent = new Intent();
					intent.putExtra("new_user", mUsernameEditText.getText().toString());
					setResult(RESULT_OK,intent);
					finish();
				}
			}else if(msg.what==-1){
				showToast(R.string.warnning_request_failed);
			}else{
				showToast(R.string.warnning_request_failed);
			}
		}
	};

	@Override
	public void onCmdRequestStatus(long requestID, int statusCode) {
		// Reports for other requests are dropped, because cmd delivers every request's status to
		// this one callback.
		if (requestID==requestid) {
			// Only status 0 goes on to store the new name and password. The values are set on
			// editCidHandler before doThing(2) runs.
			if (statusCode==0) {
				/*** 修改参数并保存**/
				editCidHandler.setRequestValue(cidStr, mUsernameEditText.getText().toString(), 
						mNewPasswordEditText.getText().toString());
				editCidHandler.doThing(2);
			}else{
				// Any non-zero status reaches the last branch of handleMessage and shows the
				// failure toast.
				handler.sendEmptyMessage(1);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the callback so the Command object stops calling into this finished activity.
		cmd.setCmdCallback(null);
	}
}
