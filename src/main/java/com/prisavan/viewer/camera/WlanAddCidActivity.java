/*
 * Searches the local network for streamers and passes the new ones to FindAVSWlanActivity. The
 * search button starts an SDK LAN search with this activity as callback. Three seconds later
 * findCid takes whatever onLanSearchStreamer has collected in searchBean and drops CIDs already
 * stored through CIdOperationToDb. It then either opens the chooser or shows a failure dialog. The
 * list is cleared afterwards, so results arriving after the three seconds are kept for the next
 * search. A RESULT_OK from the chooser finishes this screen with RESULT_OK; code 2000 sets that
 * result but keeps the screen open.
 */
package com.prisavan.viewer.camera;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;

import com.prisavan.viewer.camera.dao.CIdOperationToDb;
import com.prisavan.viewer.camera.monitor.R;
import com.taltavik.rvs.viewer.Viewer;
import com.taltavik.rvs.viewer.callback.LanSearchCallback;
import com.taltavik.rvs.viewer.constant.RvsOSType;
import com.galdaDor.AvsBean;
import com.galdaDor.WlanSearchBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WlanAddCidActivity extends BasicActivity implements LanSearchCallback {


	private Button mSearchCidButton;

	private List<WlanSearchBean> searchBean = new ArrayList<WlanSearchBean>(0);
	
	boolean isHas;
	private CIdOperationToDb cIdOperation = CIdOperationToDb.getInstance(WlanAddCidActivity.this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_wlan_add_cid);
		customTitleBar(R.layout.athome_camera_title_bar_with_button,  R.string.root_sidebar_add_cid_by_lansearch_label,R.string.cancel_btn,0,2);
		mSearchCidButton = (Button) findViewById(R.id.search_cid);
		mSearchCidButton.setOnClickListener(new OnClickListener(){@Override
		public void onClick(View v) {
			progressDialog(R.string.searching_label);
			// The dialog can't be cancelled, so it stays up for the whole three-second wait.
			dialog.setCancelable(false);
			Viewer.getViewer().lanSearchStreamer(WlanAddCidActivity.this);
			// 搜索3秒后汇总结果
			new Handler().postDelayed(new Runnable(){

				public void run() {
					
					findCid();
					
				}
				
			}, 3000);
			
		}});		
	}
	private void findCid(){
		// When isDestory is set, the delayed runnable does nothing, not even dismiss the dialog.
		if(!isDestory){
		List<AvsBean> list = cIdOperation.addList();
		if (dialog != null) {
			dialog.dismiss();
		}
		// 去掉已添加过的设备
		for(int i =0;i<list.size();i++){
			for(int j = 0;j<searchBean.size();j++){
				if(list.get(i).getCid().equals(searchBean.get(j).getCid())){
					// searchBean holds each CID once (see onLanSearchStreamer), so removing by
					// index here drops at most one match; e.g. stored "5" turns ["5","7"] into
					// ["7"].
					searchBean.remove(j);
				}
			}
		}
	if(searchBean.size()>0){
		Intent findIntent = new Intent(WlanAddCidActivity.this,FindAVSWlanActivity.class);
		findIntent.putExtra("cid", (Serializable)searchBean);
		startActivityForResult(findIntent, 1000);
	}else{
		openDialogMessage(R.string.alert_title,R.string.warnning_lansearching_failed);
	}
		searchBean.clear();


		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1000 is the request code used in findCid for the chooser.
		if(requestCode==1000){
			if(resultCode==RESULT_OK){
				setResult(RESULT_OK);
				finish();
			}else if(resultCode==2000){
				 setResult(RESULT_OK);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onLanSearchStreamer(long streamerCID, String streamerName,
			RvsOSType osType) {
		// isHas is a field, so it must be reset on every callback before the duplicate scan.
		isHas = false;
			if(searchBean.size()>0){
				for(int i = 0;i<searchBean.size();i++){
					if(searchBean.get(i).getCid().equals(String.valueOf(streamerCID))){
						isHas = true;
						break;
					}
				}
			}
			// Only the first report of a CID is kept, which makes the list unique by CID.
			if(!isHas){
				final WlanSearchBean tmpSearchBean = new WlanSearchBean();
				tmpSearchBean.setCid(String.valueOf(streamerCID));
				tmpSearchBean.setName(streamerName);
				// The OS type is stored as its int value.
				tmpSearchBean.setServicetype(osType.intValue());
				searchBean.add(tmpSearchBean);
			}
	}

	

}
