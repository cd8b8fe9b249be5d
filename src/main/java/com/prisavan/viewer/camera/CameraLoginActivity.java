/*
 * Waits for a camera session to connect before opening the camera list for it. onCreate shows a
 * progress dialog whose cancellation finishes the activity, then fills the fields from intent
 * extras and records the CID in Constants.connectCid. If AvsInfoCache already reports the CID as
 * connected, startIntent runs at once. Otherwise a receiver for session-state broadcasts is
 * registered, and it calls startIntent when a CONNECTED state arrives for the same CID.
 * startIntent dismisses the dialog, starts CameraListActivityGroup unless it is already the top
 * activity, and finishes.
 */
package com.prisavan.viewer.camera;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.prisavan.viewer.camera.dao.AvsInfoCache;
import com.prisavan.viewer.camera.monitor.R;
import com.prisavan.viewer.camera.utils.CommonUtil;
import com.prisavan.viewer.camera.utils.Constants;
import com.taltavik.rvs.viewer.constant.RvsSessionState;

public class CameraLoginActivity extends BasicActivity {
	private TextView mCidTextView;
	private TextView mServerTextView;
	private EditText mUsernameEditText;
	private EditText mPasswordEditText;
	private String cidStr;
	private String serverName;
	/**
	 * Read with a default of 0 and forwarded unchanged to CameraListActivityGroup.
	 */
	private int cloud_type;
	
	/**
	 * True only while the receiver is registered, so onDestroy unregisters only when needed.
	 */
	private boolean isBroadcastReceiver = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_camera_login_page);		
		customTitleBar(R.layout.athome_camera_title_bar_with_button,
				R.string.login_signIn_btn, R.string.back_nav_item,0,2);
		progressDialog(R.string.connecting_label);
		// Backing out of the connecting dialog ends the login attempt by finishing the activity.
		this.dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface cancelledDialog) {
				finish();
			}
		});
		readLoginInfoAndDisplay();
	}

	private void readLoginInfoAndDisplay() {
		mCidTextView = (TextView) findViewById(R.id.athome_login_cid);
		mServerTextView = (TextView) findViewById(R.id.athome_login_servername);
		mUsernameEditText = (EditText) findViewById(R.id.athome_login_user);
		mPasswordEditText = (EditText) findViewById(R.id.athome_login_pass);
		
		Intent loginIntent = getIntent();
		// The intent must carry extras, because the bundle is used without a null check.
		Bundle bundle = loginIntent.getExtras();
		mCidTextView.setText(bundle.getString("serv_cid"));
		
		serverName = bundle.getString("servname");
		// A missing or empty servname falls back to the default device name, which is also the
		// value forwarded as serverName.
		if (CommonUtil.isEmpty(serverName)) {
			serverName = getString(R.string.default_new_device_name);
		}
		mServerTextView.setText(serverName);
		mUsernameEditText.setText(bundle.getString("username"));
		mPasswordEditText.setText(bundle.getString("password"));
		cloud_type = bundle.getInt("cloud_type", 0);
		/** 保存当前点击的CID **/
		cidStr = bundle.getString("serv_cid");
		Constants.connectCid = cidStr;
		// If the CID is already connected, no receiver is registered and the flag stays false.
		if(AvsInfoCache.getInstance().getCidConnectStatus(cidStr)){
			startIntent();
		}else{
			isBroadcastReceiver = true;
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.taltavik.athome.camera.avs.session.state");
			// Priority only changes the order of delivery for ordered broadcasts of this action.
			filter.setPriority(1000);
			registerReceiver(broadcast, filter);
		}
	}
	
	
	private String getCurrentActivityName(Context context){
	    ActivityManager am =(ActivityManager)  context.getSystemService(Context.ACTIVITY_SERVICE);
	    // Reads the top activity of the first task returned, so startIntent can avoid opening the
	    // camera list a second time.
	    ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
	    return cn.getClassName();
	}
	
	private final BroadcastReceiver broadcast = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.taltavik.athome.camera.avs.session.state")) {
				String cid = intent.getStringExtra("cid");
				// A missing connected extra defaults to 0. Only the CONNECTED value triggers
				// startIntent; any other state is ignored and the dialog stays up.
				int connectStatus = intent.getIntExtra("connected", 0);
				// The cid extra is assumed present, and broadcasts for other CIDs are ignored.
				if(cid.equals(cidStr)){
					if(connectStatus==RvsSessionState.CONNECTED.intValue()){
						startIntent();
					}
				}
				
			} 
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(isBroadcastReceiver){
			// An IllegalArgumentException from a receiver that is no longer registered is
			// swallowed so destruction continues.
			try {
				unregisterReceiver(broadcast);
			} catch (IllegalArgumentException e) {
			
			}
			isBroadcastReceiver = false;
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	//设备已上线
	private void startIntent(){
		if (dialog!=null) {
			dialog.dismiss();
		}
		// Compares full class names. If the camera list is already on top, the activity just
		// finishes without starting a second one.
		if(!getCurrentActivityName(getApplicationContext()).equals("com.prisavan.viewer.camera.CameraListActivityGroup")){
			startActivity(new Intent(CameraLoginActivity.this,CameraListActivityGroup.class)
			.putExtra("cid", mCidTextView.getText().toString())
			.putExtra("cloud_type", cloud_type)
			.putExtra("password", mPasswordEditText.getText().toString())
			.putExtra("serverName", serverName));
		}
		// Finishes in both branches, so this activity never stays behind the list.
		finish();
	}
}
