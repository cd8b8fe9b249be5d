/*
 * Lets the user edit their nickname, pre-filled from the "nickname" intent extra, and sends it
 * through UserLoginHandler. The reply comes back to handler: code 1000 saves the nickname in
 * userInfo under "nickName", returns RESULT_OK and closes, and error codes show a toast and keep
 * the screen open.
 */
package com.prisavan.viewer.camera;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.prisavan.viewer.camera.data.UserLoginHandler;
import com.prisavan.viewer.camera.monitor.R;
import com.prisavan.viewer.camera.utils.CommonUtil;

public class UserChangeNickNameActivity extends BasicActivity {

	private EditText nickname_input; 	// 昵称显示
	private Button   update_nickname;	// 确认更新昵称
	
	private UserLoginHandler userHadler;
	private String nickname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The custom title feature must be requested before setContentView so customTitleBar can
		// install the title layout afterwards.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);//自定义标题
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_change_nickname);
		customTitleBar(R.layout.athome_camera_title_bar_with_button, 
				R.string.user_info_change_nickname, 
				R.string.back_nav_item, 
				0, 
				2);
		initView();
		// userInfo comes from the base class and handler from a field initializer, so both are
		// ready when this handler is constructed.
		userHadler = new UserLoginHandler(this, userInfo, handler);
	}
	
	private void initView(){
		update_nickname = (Button)findViewById(R.id.update_nickname);
		nickname_input  = (EditText)findViewById(R.id.nickname_input);
		String str_name = getIntent().getStringExtra("nickname");
		
		if(str_name != null){
			nickname_input.setText(str_name);
			// Places the cursor after the existing name so typing appends to it.
			nickname_input.setSelection(str_name.length());
		}
		
		update_nickname.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v){
	
	    int id = v.getId();
	    if (id == R.id.update_nickname) {
	    	nickname = nickname_input.getText().toString();   
	    	// An empty nickname is ignored with no message. Only the nickname argument carries
	    	// data; the other arguments are empty strings and zeros.
	    	if(CommonUtil.notEmpty(nickname)){
	    	   progressDialog(R.string.loading_label);
	    	   userHadler.setUpdateNicknameData(nickname,
	    			   						"", "", 0, 
	    			   						"", "", "",  0);   
	    	   userHadler.doThing(UserLoginHandler.UPDATENICKNAME);
	    	}
	    } else if (id == R.id.back_linlayout) {
	    	  finish();
	    }    
	}
	
	/**
	 * Every reply first closes the progress dialog; codes other than those listed do nothing more.
	 */
	Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			
			if(dialog != null)
	    	dialog.dismiss();
            switch (msg.what){
			
			case 1000:
				// nickname still holds the value that was sent, because only onClick assigns it.
				userInfo.edit().putString("nickName", nickname).commit();
				showToast(R.string.user_info_change_nickname_success);
		    	setResult(Activity.RESULT_OK);
				finish();
				break;
			case 1020:
				// 无效账号
				showToast(R.string.warnning_invalid_account);	
				break;
			case 1005:
				// 错误密码
				showToast(R.string.member_cid_status_wrong_password);
				break;

			case 1:
				// 请求失败
				 showToast(R.string.warnning_request_failed);	
				break;

			}
		};
	};
}
