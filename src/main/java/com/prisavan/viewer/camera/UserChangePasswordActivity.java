/*
 * Sends a password-reset request for an entered email address through UserLoginHandler and reports
 * the server's reply. onClick validates the address, shows a progress dialog and sends a
 * USERRETRIEVE request. handler then dismisses the dialog and maps the reply code to a toast,
 * finishing the screen on 1007.
 */
package com.prisavan.viewer.camera;

import android.app.Service;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.prisavan.viewer.camera.data.UserLoginHandler;
import com.prisavan.viewer.camera.monitor.R;
import com.prisavan.viewer.camera.utils.CommonUtil;

/**
 * 用户修改密码
 */
public class UserChangePasswordActivity extends BasicActivity {

	// 忘记密码
	private EditText email_getpwd;
	private Button athome_server_getpwd; 
	private InputMethodManager imm;

	private UserLoginHandler userHadler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);//自定义标题
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_change_password);
		customTitleBar(R.layout.athome_camera_title_bar_with_button, 
				 		R.string.user_info_change_password_title, 
				 		R.string.back_nav_item, 
				 		0, 
				 		2);
		initView();
		// imm is used only when the email field is empty, to open the keyboard on it.
		imm = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
		userHadler = new UserLoginHandler(this,userInfo,handler);
	}
    
	private void initView(){
		email_getpwd        = (EditText)findViewById(R.id.email_getpwd);
		athome_server_getpwd = (Button)findViewById(R.id.athome_server_getpwd);
		athome_server_getpwd.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v){
		
		int id = v.getId();
		if (id == R.id.athome_server_getpwd) { // 忘记密码
		  	// The address is used as typed, without trimming.
		  	String str_email = email_getpwd.getText().toString();
		    // An empty field gets focus and the keyboard rather than a toast, and a malformed
		    // address gets a toast; only a valid one is sent.
		    if (CommonUtil.notEmpty(str_email)) {
		      	if (!CommonUtil.isEmail(str_email)) {
		    	    showToast(R.string.warnning_email_address_validation);
		        } else {
		    	    progressDialog(R.string.loading_label);
				    // The request carries the email with an empty password argument.
				    userHadler.setRequestValue(email_getpwd.getText().toString(),"");
				    userHadler.doThing(UserLoginHandler.USERRETRIEVE);
				}
			} else {
				email_getpwd.setFocusableInTouchMode(true);
				email_getpwd.requestFocus();
				imm.showSoftInput(email_getpwd, 0);
			}	
		} else if (id == R.id.back_linlayout) { //返回上一层
		  	finish();
		}
	}
	
	Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
		    super.handleMessage(msg);
		    
		    // Closed for every reply, including codes the switch ignores.
		    if (dialog != null)
			    dialog.dismiss();
			
		    switch (msg.what) {
			case 1020:
				// 无效账号
				showToast(R.string.warnning_invalid_account);
				break;
			case 1005:
				// 错误密码
				showToast(R.string.member_cid_status_wrong_password);
				break;

			case 1007:
				showToast(R.string.warnning_recommend_mail_result_sent);
				// The screen closes once the mail is sent; a failure leaves the form for another try.
				finish();
				break;
			case 1:
				// 请求失败
				 showToast(R.string.warnning_request_failed);	
				break;
			}
			
		};
		
	};	
}
