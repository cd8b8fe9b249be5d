/*
 * Renames one camera, identified by the cidStr extra, on the remote streamer and in the local
 * AvsInfoCache. onCreate reads the camera id, the wifiSetting flag and the current name, and
 * closes the screen if the cache has no entry for that id. The save button checks the name, shows
 * a progress dialog and calls setStreamerName on a background thread. That thread posts 0 for
 * success or 1 for failure to the main-thread handler, which closes the dialog. On success it
 * updates the cache, broadcasts the change, and then either calls application.exit() or returns
 * the new name to the caller. When wifiSetting is true, back navigation starts MainActivity
 * instead of finishing.
 */
package com.prisavan.viewer.camera;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.prisavan.viewer.camera.dao.AvsInfoCache;
import com.prisavan.viewer.camera.monitor.R;
import com.prisavan.viewer.camera.utils.CommonUtil;
import com.taltavik.rvs.viewer.Viewer;
import com.galdaDor.AvsInfoBean;

public class SettingCameraNameActivity extends BasicActivity {
	
	private EditText mCameraInputEditText;
	private Button mUpdateCameraButton;
	private InputMethodManager imm;
	private String cidStr;
	private AvsInfoBean avsInfoBean;
	private String devicesName;
	private boolean wifiSetting = false;
	private ImageView delete_email;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_camera_name);
		customTitleBar(R.layout.athome_camera_title_bar_with_button , R.string.setting_page_camera_name , R.string.back_nav_item , 0 , 2);
		cidStr = getIntent().getStringExtra("cidStr");
		wifiSetting = getIntent().getBooleanExtra("wifiSetting",false);
		delete_email=(ImageView)findViewById(R.id.delete_email);
		delete_email.setOnClickListener(this);
		mCameraInputEditText = (EditText) findViewById(R.id.camera_input);
		mCameraInputEditText.addTextChangedListener(new TextWatcher() {  
	        public void onTextChanged(CharSequence s, int start, int before,  
	                int count) {  
	       // The clear icon is shown only while the field has text, so clearing the field by any
	       // means also hides it.
	       if(CommonUtil.notEmpty(mCameraInputEditText.getText().toString())){
	    	   delete_email.setVisibility(View.VISIBLE); 
	       }else{
	    	   delete_email.setVisibility(View.GONE); 
	       }
	        }  
	  
	        public void beforeTextChanged(CharSequence s, int start, int count,  
	                int after) {  
	        }  
	  
	        public void afterTextChanged(Editable s) {  
	        }  
	    });  
		
		
		devicesName = getIntent().getStringExtra("servername");
		if(CommonUtil.notEmpty(devicesName)){
			mCameraInputEditText.setText(devicesName.trim());
			// The cursor is placed after the trimmed text that was just set. The untrimmed length
			// could be past the end of the field.
			mCameraInputEditText.setSelection(devicesName.trim().length());
		}
		mUpdateCameraButton = (Button)findViewById(R.id.update_camera);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		initAvsInfo();
		mUpdateCameraButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String name = mCameraInputEditText.getText().toString().trim();
				// An empty or all-blank name is not sent. Focus returns to the field and the
				// keyboard opens instead. A name that fails CommonUtil.isLegal gets a toast and is
				// not sent either.
				if (CommonUtil.isEmpty(name)) {
					mCameraInputEditText.setFocusableInTouchMode(true);
					mCameraInputEditText.requestFocus();
					imm.showSoftInput(mCameraInputEditText, 0);
				}else if(!CommonUtil.isLegal(name)){
					showToast(R.string.set_devicename_invalid_label);
				} else {
					progressDialog(R.string.loading_label);
					//取消加载框时关闭页面
					dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialogInterface) {
							SettingCameraNameActivity.this.finish();
						}
					});
					// The progress dialog is shown before the thread starts, so the handler always
					// has a dialog to dismiss when the reply arrives.
					setDeviceName();
				}
			}
		});
	}

	

	private void initAvsInfo() {
		// finish() only schedules closing the screen. onCreate still attaches the save listener
		// after this returns.
		if (avsInfoBean == null) {
			avsInfoBean = AvsInfoCache.getInstance().getAvsInfo(cidStr);
			if (avsInfoBean == null) {
				showToast(R.string.warnning_request_failed);
				finish();
			}
		}
	}

	private void setDeviceName() {
		 new Thread(new Runnable() {
			@Override
			public void run() {
				// The blocking network call runs off the UI thread, and only a message code
				// crosses back to the handler. Long.valueOf throws if cidStr is not numeric.
				boolean sucess = Viewer.getViewer().getStreamerInfoMgr().setStreamerName(Long.valueOf(cidStr), mCameraInputEditText.getText().toString().trim());
				if (sucess) {
					handler.sendEmptyMessage(0);
				} else {
					handler.sendEmptyMessage(1);
				}
			}
		}).start();
	}
	
	/**
	 * The Handler is created without a Looper while the activity is being built, so handleMessage
	 * runs on the main thread, where the UI and the cache are updated.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(dialog!=null){
				dialog.dismiss();
			}
			// setDeviceName sends only 0 or 1, so a failure reaches the final else branch and
			// shows the same toast as the -1 branch.
			if(msg.what==0){
				showToast(R.string.warnning_save_successfully);
				//设备的名字修改
				AvsInfoCache.getInstance().getAvsInfo(cidStr).getBasicInfo().setDeviceName(mCameraInputEditText.getText().toString().trim());
				//更新CameraList
				sendBroadcast(new Intent("com.taltavik.athome.camera.update.avsnInfo").putExtra("cid",cidStr).putExtra("setName", true));
				//wifiSetting 为true --用户设置wifi配网设备
				if(wifiSetting){
					application.exit();
				}else{
					//将修改的设备名字返回给调用方
					setResult(RESULT_OK, new Intent().putExtra("avsname", mCameraInputEditText.getText().toString().trim()));
					finish();
				}
					
			}else if(msg.what==-1){
				showToast(R.string.warnning_request_failed);
			}else{
				showToast(R.string.warnning_request_failed);
			}
			
		};
	};
	
	@Override
	public void onClick(View v) {
		// This title-bar back action matches the hardware back key in onKeyDown. During Wi-Fi
		// setup it starts MainActivity without finishing this screen.
		if(v.getId()==R.id.back_linlayout){
			if(wifiSetting){
				startActivity(new Intent(SettingCameraNameActivity.this , MainActivity.class));
			}else{
				finish();
			}
			
		}else if(v.getId()==R.id.delete_email){
			mCameraInputEditText.setText("");
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			if(wifiSetting){
				startActivity(new Intent(SettingCameraNameActivity.this , MainActivity.class));
			}else{
				finish();
			}
			// Returning true consumes the back key, so the default finish does not run after
			// MainActivity has been started.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	
	
	
}
