/*
 * Lists cameras found by a WLAN search, taking them from the cid extra and showing them through
 * WlanListAdapter, which is also given the CID database helper. When a child screen reports a CID
 * as added, matching entries are removed from cidList and the adapter is notified. The result
 * becomes 2000 while entries remain, or RESULT_OK with the screen closed once the list is empty.
 */
package com.prisavan.viewer.camera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import com.prisavan.viewer.camera.adapter.WlanListAdapter;
import com.prisavan.viewer.camera.dao.CIdOperationToDb;
import com.prisavan.viewer.camera.monitor.R;
import com.galdaDor.WlanSearchBean;

import java.util.ArrayList;
import java.util.List;

/**
 * WLAN模式发现的cid界面
 *
 */
@SuppressLint("HandlerLeak")
public class FindAVSWlanActivity extends BasicActivity implements
		View.OnClickListener {
	private List<WlanSearchBean> cidList = new ArrayList<WlanSearchBean>();
	private ListView mListView;
	private WlanListAdapter wlanlistadapter;
	private CIdOperationToDb cidOperation = CIdOperationToDb.getInstance(FindAVSWlanActivity.this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_avs_wlan);
		customTitleBar(R.layout.athome_camera_title_bar_with_button,
				R.string.wlan_search_cid_result_title, R.string.back_nav_item,
				0, 2);

		// Unchecked cast: the extra must hold a List of WlanSearchBean, or a later getCid call
		// fails.
		cidList = (List<WlanSearchBean>) getIntent().getSerializableExtra(
				"cid");
		mListView = (ListView) findViewById(R.id.athome_find_wlan_list);
		wlanlistadapter = new WlanListAdapter(this, cidOperation);
		wlanlistadapter.addData(cidList);
		mListView.setAdapter(wlanlistadapter);
		wlanlistadapter.notifyDataSetChanged();

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.taltavik.athome.camera.login");
		filter.setPriority(1000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 0 with RESULT_OK is handled; any other result leaves the list
		// unchanged.
		if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
			setResult(2000);
			String addedCid = data.getExtras().getString("add_cid_num");
			for (int i = 0; i < cidList.size(); i++) {
				if (cidList.get(i).getCid().equals(addedCid)) {
					// Decrementing i after a removal re-checks the element that shifted into slot
					// i. For example, with [A,B,B] and B added, i=1 removes B, then i goes back to
					// 1 and removes the second B, leaving [A].
					cidList.remove(i--);
				}
			}
			// With no entries left, RESULT_OK replaces the 2000 set above and the screen closes.
			if (cidList.size() == 0) {
				setResult(Activity.RESULT_OK);
				this.finish();
				return;
			}
			wlanlistadapter.notifyDataSetChanged();
		}
	}
}
