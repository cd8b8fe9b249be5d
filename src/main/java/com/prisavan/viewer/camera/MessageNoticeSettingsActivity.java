/*
 * Shows the message notification settings screen with a custom title bar holding back and save
 * buttons.
 */
package com.prisavan.viewer.camera;

import android.os.Bundle;
import android.view.Window;

import com.prisavan.viewer.camera.monitor.R;

public class MessageNoticeSettingsActivity extends BasicActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The custom title feature must be requested before content is set, so this call comes
		// before setContentView.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_notice_settings);
		
		initView();
	}

	/**
	 * 初始化标题栏
	 */
	private void initView() {
		customTitleBar(R.layout.athome_camera_title_bar_with_button, R.string.common_settings_message_notification, R.string.back_nav_item, R.string.save_btn, 2);
	}
}
