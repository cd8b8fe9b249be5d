/*
 * Lets the user choose one of four collision sensitivity levels for one camera and sends the
 * choice through the shared CmdSetHandler. The label, command-value and checked-state arrays share
 * one index per level. Tapping a row or its radio button stores that index, sends the command,
 * shows a progress dialog and posts a 12-second timeout. CmdSetHandler answers on the handler with
 * 1000 for success or 1001 for failure, and either answer cancels the timeout. Only success moves
 * the check mark and saves the index in preferences, which onCreate reads back to preselect a
 * level.
 */
package com.prisavan.viewer.camera;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.prisavan.viewer.camera.command.CmdSetHandler;
import com.prisavan.viewer.camera.monitor.R;

public class SettingSensitivity extends BasicActivity implements AdapterView.OnItemClickListener{
    
	private ListView                        mSensitivityListView;
	private SensitivityAdapter				mAdapter;
	public static final String[] SENSITIVITYNAME = {"关闭","低","中","高"};
	public static final String[] SENSITIVITYVALUE = {"none","low","medium","high"};
	/**
	 * This array holds the confirmed level. Exactly one entry is true, and it changes only on a
	 * 1000 reply.
	 */
	private boolean[] SENSITIVITYSTATUS = new boolean[4];	
	private String cid;
	private int position;
	private CmdSetHandler cmdSetHandler;
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			// Every reply closes the progress dialog first, and unknown codes do nothing else.
			dismissDialog();
            switch(msg.what){
            case 1000:
            	 handler.removeCallbacks(runnable);
            	 for(int i=0;i<SENSITIVITYNAME.length;i++){
            		 SENSITIVITYSTATUS[i] = false;
            	 }
            	 // position holds the most recently tapped index, so after several quick taps a
            	 // success marks the last one sent.
            	 SENSITIVITYSTATUS[position] = true;
            	 // commit() writes synchronously under the same key that onCreate reads, so the
            	 // level survives restarts of this screen.
            	 userInfo.edit().putInt("touch_sensitivity_value", position).commit();
            	 mAdapter.notifyDataSetChanged();
            	 showToast(R.string.setting_page_success);
            	 break;
            case 1001:
            	 handler.removeCallbacks(runnable);
            	 showToast(R.string.setting_page_failed);
            	 break;
            }
		};
	};
	/**
	 * The timeout fires 12000 ms after a selection unless a reply or the dialog's back key removes
	 * it first. It leaves SENSITIVITYSTATUS unchanged, so the previous level stays checked.
	 */
	Runnable runnable=new Runnable(){
		@Override
		public void run() {
			dismissDialog();
			Toast.makeText(SettingSensitivity.this, R.string.setting_page_overtime, Toast.LENGTH_LONG).show();
		}
	};
	
	private static final int DELAY_TIME = 12000; //12秒
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_sensitivity);
		cid = getIntent().getStringExtra("serv_cid");
		customTitleBar(R.layout.athome_camera_title_bar_with_button , R.string.collision_sensitivity, R.string.back_nav_item , 0, 2);
		mSensitivityListView = (ListView) findViewById(R.id.sensitivity_list);
		userInfo = getSharedPreferences("", MODE_PRIVATE);
		int level = userInfo.getInt("touch_sensitivity_value", 0);
		// A stored index outside 0..3 is reset to 0. For example, 7 becomes "none", so the array
		// access below stays in bounds.
		if (level < 0 || level >= SENSITIVITYNAME.length)
			level = 0;
		SENSITIVITYSTATUS[level] = true;
		mAdapter = new SensitivityAdapter(this);
		mSensitivityListView.setOnItemClickListener(this);
		mSensitivityListView.setAdapter(mAdapter);
		cmdSetHandler = CmdSetHandler.getInstance();
		// The singleton is pointed at this activity's handler and camera id before any selection
		// is sent, and replies come back to the handler.
		cmdSetHandler.setHandler(handler);
		cmdSetHandler.setAvsCid(Long.valueOf(cid));
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		progressDialog(R.string.loading_label);
		this.position = position;
	    cmdSetHandler.setTouchSensitivity(SENSITIVITYVALUE[position]);
		// Redrawing from SENSITIVITYSTATUS undoes any check the tap made on screen, so the new
		// level shows as checked only after a 1000 reply.
		mAdapter.notifyDataSetChanged();
        // dialog is the one progressDialog just created. The back key removes the pending timeout
        // as well as the dialog, so no overtime toast follows.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
				if(keyCode==KeyEvent.KEYCODE_BACK){
					handler.removeCallbacks(runnable);
					dismissDialog();
				}
				return false;
			}
		});
        handler.postDelayed(runnable, DELAY_TIME);
	}
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.back_linlayout){
			finish();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			// Back finishes the screen. Returning false without calling super means no base-class
			// key handling runs for any key.
			finish();
		}
		return false;
	}

	/**
	 * Shows one row per level and reuses row views through the Holder tag.
	 */
	private class SensitivityAdapter extends BaseAdapter {

		private Activity context;
		private LayoutInflater mInflater;

		public SensitivityAdapter(Activity context) {
			this.context = context;
			mInflater = LayoutInflater.from(this.context);
		}
		@Override
		public int getCount() {
			return SENSITIVITYNAME.length;
		}
		@Override
		public Object getItem(int position) {
			return SENSITIVITYNAME[position];
		}
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Holder mHolder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.setting_sensitivity_item, null);
				mHolder = new Holder();
				mHolder.sensitivity_name = (TextView) convertView.findViewById(R.id.sensitivity_name);
				mHolder.radio_btn = (RadioButton) convertView.findViewById(R.id.radio_btn);
				convertView.setTag(mHolder);
			} else {
				mHolder = (Holder) convertView.getTag();
			}
			mHolder.sensitivity_name.setText(SENSITIVITYNAME[position]);
			// A tap on the radio button itself goes to this listener rather than to the list's
			// item click, so it repeats the onItemClick steps for this row's position.
			mHolder.radio_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					progressDialog(R.string.loading_label);
					SettingSensitivity.this.position = position;
					cmdSetHandler.setTouchSensitivity(SENSITIVITYVALUE[position]);
					mAdapter.notifyDataSetChanged();
					dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface dialog, int keyCode,
								KeyEvent event) {
							if(keyCode==KeyEvent.KEYCODE_BACK){
								handler.removeCallbacks(runnable);
								dismissDialog();
							}
							return false;
						}
					});
					handler.postDelayed(runnable, DELAY_TIME);
				}
			});
			// The checked state always comes from the confirmed-level array, never from the
			// button's own click state.
			mHolder.radio_btn.setChecked(SENSITIVITYSTATUS[position]);
			return convertView;
		}

		class Holder {
			public TextView sensitivity_name;
			public RadioButton radio_btn;
		}
	}
	
	/**
	 * Setting dialog to null makes later calls do nothing, because the reply, the timeout and the
	 * back key can each call this for the same dialog.
	 */
	private void dismissDialog(){
		if(dialog != null){
			dialog.dismiss();
			dialog = null;
		}
	}
	
}
