/*
 * Shows the common-settings menu under a custom title bar. Tapping the message-setting row opens
 * MessageNoticeSettingsActivity, and the back control finishes the screen.
 */
package com.prisavan.viewer.camera;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.prisavan.viewer.camera.monitor.R;

public class UserCommonSettingsActivity extends BasicActivity
{
    private RelativeLayout mMessageSettingRelativeLayout = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Requested before setContentView so customTitleBar can install the custom title layout
        // afterwards.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);//自定义标题
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_common_settings);
        customTitleBar(R.layout.athome_camera_title_bar_with_button,
                R.string.common_settings,
                R.string.back_nav_item,
                0,
                2);

        // Runs after setContentView, because findViewById needs the inflated layout.
        initView();
    }

    private void initView()
    {
        mMessageSettingRelativeLayout = (RelativeLayout)findViewById(R.id.message_setting);

        mMessageSettingRelativeLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if (id == R.id.message_setting) //转入消息通知设置页面
        {
            Intent intent = new Intent();
            // The explicit intent names its target class; startActivity is called on the activity
            // itself, so no new-task flag is needed.
            intent.setClass(getApplicationContext(), MessageNoticeSettingsActivity.class);
            startActivity(intent);
        }
        else if (id == R.id.back_linlayout)
        {
            finish();
        }
    }
}
