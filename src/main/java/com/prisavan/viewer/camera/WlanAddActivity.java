/*
 * Dialog-style screen for entering a username and password for the camera whose CID arrives in the
 * launching intent's "cid" extra. Confirm first checks that both fields are non-empty and, if one
 * is empty, focuses it and shows the keyboard. Otherwise it shows a progress dialog and passes the
 * values to AddCidHandler, which reports back through the handler field. Result code 0 returns
 * RESULT_OK with the CID under "add_cid_num"; the other recognised codes only show a toast. A
 * touch outside the window is consumed before the base class sees it.
 */
package com.prisavan.viewer.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.prisavan.viewer.camera.data.AddCidHandler;
import com.prisavan.viewer.camera.monitor.R;
import com.prisavan.viewer.camera.utils.CommonUtil;

public class WlanAddActivity extends BasicActivity implements
	OnClickListener{
	private EditText username;
	private EditText password;
	private Button cancelBtn;
	private Button confirmBtn;
	
	private String cid;
	private AddCidHandler addCidHandler;
	private InputMethodManager imm;


	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wlan_add);
		init();
		// handler is already set here because field initialisers run before onCreate.
		addCidHandler = new AddCidHandler(this,userInfo, handler);
	}
	private void init(){
		username=(EditText) findViewById(R.id.wlan_add_username);
		password=(EditText) findViewById(R.id.wlan_add_password);
		cancelBtn=(Button) findViewById(R.id.wlan_cancel_button);
		confirmBtn=(Button) findViewById(R.id.wlan_confirm_button);
		cancelBtn.setOnClickListener(this);
		confirmBtn.setOnClickListener(this);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	}
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.wlan_confirm_button){
			if(CommonUtil.isEmpty(username.getText().toString())){
				
				username.setFocusableInTouchMode(true);
				username.requestFocus();
				imm.showSoftInput(username, 0);
			}else if(CommonUtil.isEmpty(password.getText().toString())){
				
				password.setFocusableInTouchMode(true);
				password.requestFocus();
				imm.showSoftInput(password, 0);
			}else{
				progressDialog(R.string.loading_label);
				// The CID is read only at confirm time and kept in a field so the success branch
				// can return it.
				cid=getIntent().getStringExtra("cid");
				addCidHandler.setRequestValue(cid,username.getText().toString(), password.getText().toString(),0);
				addCidHandler.addCIDUser();
			}
		}else if(v.getId()==R.id.wlan_cancel_button){
			finish();
			this.overridePendingTransition(0,R.anim.push_bottom_out);
		}
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if (keyCode == KeyEvent.KEYCODE_BACK) {  
	    	finish();
			this.overridePendingTransition(0,R.anim.push_bottom_out);
	    }  
		// Returns false for every key, including after Back has finished the activity.
		return false;
	    }
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The progress dialog is dismissed for any message code; an unrecognised code then
			// shows nothing.
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}

			// 0 means added, 1 request failed, 10 CID already exists, and 1050 the CID limit has
			// been reached.
			if (msg.what == 0) {
				Intent i=new Intent();
				i.putExtra("add_cid_num", cid);
				WlanAddActivity.this.setResult(RESULT_OK,i);
				WlanAddActivity.this.finish();
				WlanAddActivity.this.overridePendingTransition(0,R.anim.push_bottom_out);
				showToast(R.string.warnning_cid_add_success);
				
			} else if(msg.what==1){
				showToast(R.string.warnning_request_failed);
			} else if (msg.what == 10) {
				showToast(R.string.warnning_cid_already_exist);
			}else if(msg.what==1050){
				showToast(R.string.cid_number_reach_upper_limit_tips);
			}
		 
		}
	};
	  /** 
     * 判断触摸点是否在窗口范围之外
     */  
    private boolean isOutOfBounds(Activity activity, MotionEvent event) {  
        final int x = (int) event.getX();  
        final int y = (int) event.getY();  
        final int slop = ViewConfiguration.get(activity)  
                .getScaledWindowTouchSlop();  
        final View decorView = activity.getWindow().getDecorView();  
        // Example: with slop 8 and a decor width of 400, x = -5 counts as inside and x = 409 as
        // outside.
        return (x < -slop) || (y < -slop) || (x > (decorView.getWidth() + slop))  
                || (y > (decorView.getHeight() + slop));  
    }  
	    @Override
	    public boolean onTouchEvent(MotionEvent event) {  
	        // Only ACTION_DOWN outside the bounds is consumed; every other event goes to the base
	        // class.
	        if (event.getAction() == MotionEvent.ACTION_DOWN  
	                && isOutOfBounds(this, event))  
	            return true;  
	        return super.onTouchEvent(event);  
	    }  

}
