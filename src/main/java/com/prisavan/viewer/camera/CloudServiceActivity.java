/*
 * Shows the cloud service screen: it requests a custom title before super.onCreate, inflates its
 * layout, then sets the title bar with back and save labels, with nothing else done here.
 */
package com.prisavan.viewer.camera;

import android.os.Bundle;
import android.view.Window;

import com.prisavan.viewer.camera.monitor.R;

public class CloudServiceActivity extends BasicActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_service);
        initView();
    }

    private void initView(){
        customTitleBar(R.layout.athome_camera_title_bar_with_button, R.string.cloud_service_label,
                R.string.back_nav_item, R.string.save_btn, 2);
    }

}
