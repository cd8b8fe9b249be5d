/*
 * Shows a device's hardware version and device number, both passed in the launching intent, under
 * a custom title bar. The activity registers its Handler with the CmdSetHandler singleton, so
 * setting results posted with codes 1000 and 1001 arrive here and are shown as toasts.
 */
package com.prisavan.viewer.camera;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.prisavan.viewer.camera.command.CmdSetHandler;
import com.prisavan.viewer.camera.monitor.R;

/**
 * 固件版本
 */
public class FirmwareVersionInfoActivity extends BasicActivity{
	
	private TextView mDeviceHardwareVersionTextView;
	private TextView mDeviceVersionTextView;
	
	
	private String deviceNumber;
	private String hardVersion;
	
	private CmdSetHandler cmdSetHandler;
	
	/**
	 * Either result first removes the pending runnable, so its overtime message cannot appear
	 * after the answer has arrived.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1000://设置成功
				handler.removeCallbacks(runnable);
				showToast(R.string.setting_page_success);
				break;
			case 1001://设置失败
				handler.removeCallbacks(runnable);
				showToast(R.string.setting_page_failed);
				break;
			}
		}
	};
	/**
	 * Closes the progress dialog and shows the overtime message when it runs.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			dismissDialog();
			Toast.makeText(FirmwareVersionInfoActivity.this, R.string.setting_page_overtime, Toast.LENGTH_LONG).show();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A custom title feature has to be requested before the content view is set, so this runs
		// before super.onCreate.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_firmware_version_info);
		initView();
		cmdSetHandler = CmdSetHandler.getInstance();
		// CmdSetHandler keeps one handler, so results go to whichever screen registered most
		// recently.
		cmdSetHandler.setHandler(handler);
		
		Intent in = getIntent();
		hardVersion = in.getStringExtra("hardVersion");
		deviceNumber = in.getStringExtra("deviceNumber");
		mDeviceHardwareVersionTextView.setText(hardVersion);
		mDeviceVersionTextView.setText(deviceNumber);
		
		findViewById(R.id.action_update).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d("wlj", "O.O");
				Log.d("wlj", "hardVersion="+hardVersion);
				Log.d("wlj", "deviceNumber="+deviceNumber);
			}
		});
	}
	
	private void initView() {
		customTitleBar(R.layout.athome_camera_title_bar_with_button, R.string.setting_page_upgrade_firmware_version, 
				R.string.back_nav_item, R.string.save_btn, 2);
		
		mDeviceHardwareVersionTextView = (TextView) findViewById(R.id.device_hardware_version_value);
		mDeviceVersionTextView = (TextView) findViewById(R.id.device_version_value);
	}
	
	/**
	 * Clearing the field makes a second call do nothing.
	 */
	private void dismissDialog() {
		if (dialog != null) {
			dialog.dismiss();
			dialog=null;
		}
	}
}
