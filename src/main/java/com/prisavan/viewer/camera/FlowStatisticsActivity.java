/*
 * Shows a device's total data use and its Wi-Fi share, both taken from one intent extra, and
 * formats each amount with a size unit.
 */
package com.prisavan.viewer.camera;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.prisavan.viewer.camera.monitor.R;

import java.text.DecimalFormat;

/**
 * 流量统计界面
 */
public class FlowStatisticsActivity extends BasicActivity{
	
	private TextView mShowAllDataTextView;// 显示总流量统计
	private TextView mShowWifiDataTextView;//显示wifi录入流量
	private String allData;
	private String wifiData;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_flow_statistics);
		// 装置wifi 下录入总流量统计值
		String wifiGprsData = getIntent().getStringExtra("wifiGprsData");
		// The extra has the form "total.mobile" and is split at the last dot. Example: "5000.1200"
		// gives a total of 5000 and mobile use of 1200, so the Wi-Fi figure is 3800. A missing
		// extra or one without a dot throws here.
		String gprsData = wifiGprsData.substring(wifiGprsData.lastIndexOf(".") + 1);
		
		long all = Long.parseLong(wifiGprsData.substring(0, wifiGprsData.lastIndexOf(".")));
		long gprs = Long.parseLong(gprsData);
		
		allData = ""+all;
		wifiData = ""+(all - gprs);
		initView();
	}
	
	private void initView() {
		customTitleBar(R.layout.athome_camera_title_bar_with_button, R.string.setting_page_tachograph_flow_statistics, 
				R.string.back_nav_item, R.string.save_btn, 2);
		// 隐藏录像设置
		findViewById(R.id.mpeg_stream).setVisibility(View.GONE);
		
		// 初始化TextView
		mShowAllDataTextView = (TextView) findViewById(R.id.used_flow_value_tv);
		mShowWifiDataTextView = (TextView) findViewById(R.id.wifi_flow_value_tv);
		mShowAllDataTextView.setText(dataForShow(allData));
		mShowWifiDataTextView.setText(dataForShow(wifiData));
		
	}
	
	/**
	 * 显示流量统计
	 * @param data
	 * @return String
	 */
	private String dataForShow(String data) {
		String forShow;
		// Amounts count as K. From 1024 they show as M, and from 1048576 as G, each with two
		// decimals. Example: 1536 gives "1.50M", 2097152 gives "2.00G", and 0 or a negative amount
		// gives "0B".
		if (Long.parseLong(data) >= 1024) {
			forShow = new DecimalFormat("#.00").format(Long.parseLong(data)/1024.0) + "M";
			
			if (Long.parseLong(data) >= 1024 * 1024) {
				forShow = new DecimalFormat("#.00").format(Long.parseLong(data)/1024.0/1024.0) + "G";
			}
			
		} else if(Long.parseLong(data) > 0 && Long.parseLong(data) < 1024){
			forShow = data + "K";
		} else {
			forShow = "0B";
		}

		return forShow;
	}
}
