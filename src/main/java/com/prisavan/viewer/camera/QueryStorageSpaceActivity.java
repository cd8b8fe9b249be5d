/*
 * Shows how much recorder storage is held by locked recordings and how much can be overwritten, as
 * a two-slice pie chart built from the total and locked sizes in MB passed as intent extras.
 * onCreate must fill the names and percent arrays before initView runs, because initPieChartView
 * copies those arrays into the chart slices. Taps on the release-space and format rows open a
 * confirmation dialog. Confirming release opens MyAlbumActivity, and confirming format only shows
 * a toast.
 */
package com.prisavan.viewer.camera;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.prisavan.viewer.camera.monitor.R;
import com.prisavan.viewer.camera.utils.PieChartProp;
import com.prisavan.viewer.camera.view.PieChartView;

import java.util.ArrayList;

public class QueryStorageSpaceActivity extends BasicActivity {
	private String TAG = "QueryStorageSpace";
	
	private static final int RELEASE_SPACE = 1;
	private static final int FOAMAT_SDCARD = 2;
	
	private String locked;
	private String total;
	private TextView lockShow;
	private TextView totalShow;
	
	private PieChartView mPieChartView;
	/**
	 * The four per-slice arrays are indexed in step by slice number, so each must hold one entry
	 * per chart slice; index 0 is the locked slice and index 1 the overwritable slice.
	 */
	private int[] fontSize = new int[] { 20, 20 };// 每一个扇形字体大小
	private int[] color = new int[] {0xFF48484E, 0xFF00B4CD };// 每一个扇形颜色
	private float[] percent = new float[] {0.5f, 0.5f };// 每一个扇形百分比占比,设定值之和通常为1
	private String[] names = new String[] { "已锁定10G", "可覆盖10G" };// 每一个扇形名称
	private AlertDialog.Builder alert;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_query_storage_space);
		// Both extras are parsed as numbers below, so a missing or non-numeric value throws
		// NumberFormatException and the activity fails to open.
		total = getIntent().getStringExtra("totalMemory");
		locked = getIntent().getStringExtra("lockedMemory");
		
		names[0] = "已锁定"+locked+"MB";  
		// The free part is total minus locked, parsed as integers, so a value such as "12.5"
		// throws here even though Float.parseFloat below would accept it. Example: total "1000"
		// and locked "250" label the second slice with 750.
		names[1] = "可覆盖"+(Integer.parseInt(total)-Integer.parseInt(locked))+"MB";  
		// Float division gives the locked share. With the same example, 250 / 1000 = 0.25, so the
		// slices get 0.25 and 0.75, and the two always sum to 1.
		float lockedPercent = Float.parseFloat(locked)/Float.parseFloat(total);
		
		percent[0] = lockedPercent;
		percent[1] = 1-lockedPercent;
		
		initView();

	}
	private void initView() {
		customTitleBar(R.layout.athome_camera_title_bar_with_button, R.string.setting_page_inquire_storage_capacity, R.string.back_nav_item, R.string.save_btn, 2);
		initPieChartView();
		findViewById(R.id.release_space_layout).setOnClickListener(this);
		findViewById(R.id.format_sdcard_layout).setOnClickListener(this);

	}
	
	/**
	 * The action argument decides what the positive button does. Either button, or the back key,
	 * dismisses the dialog.
	 */
	private void createDialog(String title,String message,final int action) {
		alert = new AlertDialog.Builder(this).setTitle(title).setMessage(message)
					    .setPositiveButton("确定", new DialogInterface.OnClickListener()
					    {
					        @Override
					        public void onClick(DialogInterface dialog, int which) {
					        	switch(action){
					        	case RELEASE_SPACE: Intent clear = new Intent();
					        	clear.setClass(QueryStorageSpaceActivity.this, MyAlbumActivity.class);
					        	startActivity(clear);
					        	 break;
								case FOAMAT_SDCARD:showToast("FOAMAT_SDCARD");break;
								}
					            dialog.dismiss();
					        }
					    }
				).setNegativeButton("取消", new DialogInterface.OnClickListener()
				{
				    @Override
				    public void onClick(DialogInterface dialog, int which) {
				        dialog.dismiss();
				    }
				}).setOnKeyListener(new DialogInterface.OnKeyListener()
				{
				    @Override
				    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				            dialog.dismiss();
				        }
				        // Returning false leaves the key event unconsumed, so the dialog's default
				        // key handling still runs after the dismiss.
				        return false;
				    }
				});
				 alert.create();
		 		 alert.show();
	}
	
	@Override 
	public void onClick(View v){
		// The base class's click handling runs first, and then the two storage rows are checked by
		// id.
		super.onClick(v);
		if(v.getId() == R.id.release_space_layout){//释放空间
			createDialog("提示", "此操作将跳转至“我的相册”，您可以手动删除视频和图片", RELEASE_SPACE);
		}
		if(v.getId() == R.id.format_sdcard_layout){//格式化SDCARD
			createDialog("警告", "此操作将清除记录仪上的所有数据，要执行吗？", FOAMAT_SDCARD);
		}
		
	}

	/** 绘制饼状图 */
	private void initPieChartView() {
		mPieChartView = (PieChartView) findViewById(R.id.pieChartView);
		lockShow = (TextView) findViewById(R.id.lock_space_value_tv);
		totalShow = (TextView) findViewById(R.id.total_space_value_tv);
		// The chart view is made a square as wide as the screen. Example: a width of 1080 gives a
		// 1080×1080 view, centre (540, 540) and radius 270.
		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		int mScreenWidth = wm.getDefaultDisplay().getWidth();
		ViewGroup.LayoutParams mPieChartViewLayoutParams = mPieChartView
				.getLayoutParams();
		mPieChartViewLayoutParams.width = mScreenWidth;
		mPieChartViewLayoutParams.height = mScreenWidth;
		mPieChartView.setLayoutParams(mPieChartViewLayoutParams);

		
		mPieChartView.setCenter(new Point(mScreenWidth/2, mScreenWidth/2));
		
		mPieChartView.setR(mScreenWidth/4);
		
		mPieChartView.setStartAngle(90f);// 设置起始角度
		mPieChartView.setWizardLineLength(20);// 设置指示线长度
		mPieChartView.setAntiAlias(true);// 设置抗锯齿
		lockShow.setText(locked+"MB");
		totalShow.setText(total+"MB");
		// Two slices are requested to match the two-entry arrays above, because the loop indexes
		// those arrays by slice number.
		ArrayList<PieChartProp> acps = mPieChartView.createCharts(2);// 参数为扇形数量
		int size = acps.size();
		for(int i=0;i<size;i++){
			PieChartProp acp = acps.get(i);
			acp.setColor(color[i]);
			acp.setPercent(percent[i]);
			acp.setName(names[i]);
			acp.setFontSize(fontSize[i]);
		}
	}

}
