/*
 * Shows a paged list of integral transactions for the camera whose cid arrives in the intent. Each
 * page is fetched on its own worker thread, and the result is posted to myHandler. The handler
 * runs on the UI thread and is the only code that changes mIntegralDetailedBeanList and
 * currentPageNumber, so the adapter's list is always mutated on the UI thread. onCreate loads page
 * 1. A pull-down reloads page 1, and a pull-up asks for currentPageNumber, which is the page after
 * the last one merged. Message 300 carries a parsed page with its number in arg1, and 301 means
 * the server gave no response.
 */
package com.prisavan.viewer.camera;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.http.SendToServerImplement;
import com.prisavan.viewer.camera.adapter.IntegralDetailedAdapter;
import com.prisavan.viewer.camera.monitor.R;
import com.prisavan.viewer.camera.utils.CommUtil;
import com.prisavan.viewer.camera.utils.SHAEncrypt;
import com.galdaDor.IntegralDetailedBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IntegralActivity extends BasicActivity implements OnRefreshListener<ListView>
{
	private String							cid;
	private String							uid;
	private String							encrptUid;
	/**
	 * The next page a pull-up requests. The handler resets it to 1 when page 1 arrives and adds 1
	 * after every merged page, so after pages 1 and 2 arrive it holds 3.
	 */
	private int								currentPageNumber = 1;
	private PullToRefreshListView			mIntegralTransactionRefreshListView;
	private IntegralDetailedAdapter			mIntegralDetailedAdapter;
	private ArrayList<IntegralDetailedBean>	mIntegralDetailedBeanList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The custom title feature has to be requested before setContentView; customTitleBar in
		// initView relies on it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_integral);
		// initData must run first, because initView builds the adapter on
		// mIntegralDetailedBeanList, which is still null until initData creates it.
		initData();
		initView();
		new GetInteralDetailsTransactionFromIllegalServerThread(1).start();
	}
	private void initView()
	{
		customTitleBar(R.layout.athome_camera_title_bar_with_button, R.string.cid_cell_integral_label, R.string.back_nav_item, R.string.save_btn, 2);
		mIntegralTransactionRefreshListView = (PullToRefreshListView) findViewById(R.id.integral_list_view);
		mIntegralDetailedAdapter = new IntegralDetailedAdapter(this, mIntegralDetailedBeanList);
		mIntegralTransactionRefreshListView.setAdapter(mIntegralDetailedAdapter);
		// Only pull-down is enabled at first; pull-up is turned on once a page has arrived
		// (Mode.BOTH in the handler).
		mIntegralTransactionRefreshListView.setMode(Mode.PULL_FROM_START);
		mIntegralTransactionRefreshListView.setOnRefreshListener(this);
	}
	private void initData()
	{
		cid = getIntent().getStringExtra("cid");
		// The stored "uid" preference is decrypted and then hex-encoded, and only the encoded form
		// is sent to the server. When no uid is stored, the empty default is what gets decrypted.
		uid= CommUtil.blowfishDecrypt(userInfo.getString("uid", ""));
		encrptUid = SHAEncrypt.bin2hex(uid);
		mIntegralDetailedBeanList = new ArrayList<IntegralDetailedBean>();
	}
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView)
	{
		// The header being shown means a pull-down, which always restarts from page 1; otherwise a
		// shown footer means a pull-up.
		if (mIntegralTransactionRefreshListView.isHeaderShown())
		{//下拉刷新
			new GetInteralDetailsTransactionFromIllegalServerThread(1).start();
		}
		else
		{//上拉加载
			if (mIntegralTransactionRefreshListView.isFooterShown())
			{
				// The page number is not advanced here; the handler advances it only when a page
				// arrives, so a request that gets no response leaves the same page to be asked for
				// again.
				new GetInteralDetailsTransactionFromIllegalServerThread(currentPageNumber).start();
			}

		}
	}
	public Handler myHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 300:
				if (msg.arg1 == 1) // page 1 (the first load or a pull-down refresh) starts the list over
				{
					mIntegralDetailedBeanList.clear();
					currentPageNumber = 1;
				}
				// The worker's rows join the adapter's list here, on the UI thread, before it is told.
				mIntegralDetailedBeanList.addAll((ArrayList<IntegralDetailedBean>) msg.obj);
				mIntegralTransactionRefreshListView.onRefreshComplete();
				mIntegralDetailedAdapter.notifyDataSetChanged();
				currentPageNumber++;
				// Pull-up becomes available only after at least one page has merged.
				IntegralActivity.this.mIntegralTransactionRefreshListView.setMode(Mode.BOTH);
				break;
			case 301:
				mIntegralTransactionRefreshListView.onRefreshComplete();
				// With no response, the list falls back to pull-down only, so pull-up stays off
				// until a later load succeeds.
				IntegralActivity.this.mIntegralTransactionRefreshListView.setMode(Mode.PULL_FROM_START);
				break;
			}
			super.handleMessage(msg);
		}

	};
	/**
	 * Fetches and parses one page, given at construction, and reports the result through
	 * myHandler.
	 */
	public class GetInteralDetailsTransactionFromIllegalServerThread extends Thread
	{
		private int	pageNumber;
		GetInteralDetailsTransactionFromIllegalServerThread(int pageNumber)
		{
			this.pageNumber = pageNumber;
		}
		@Override
		public void run()
		{
			// Each request asks for 20 rows sorted by gentime in descending order; page_no selects
			// which block of 20.
			String num = "20", order = "desc", order_by_col = "gentime", page_no = String.valueOf(pageNumber);
			try
			{
				// The request waits one second first; if the sleep is interrupted, that is only
				// logged and the request still goes out.
				Thread.sleep(1000);
			}
			catch (InterruptedException e1)
			{
				e1.printStackTrace();
			}
			String response = SendToServerImplement.getImplementInstance().getIntegralDetails(encrptUid, cid, num, order, order_by_col, page_no);
			Message message = new Message();
			if (response != null)
			{
				try
				{
					JSONObject json = new JSONObject(response);
					String total = json.getString("total");
					ArrayList<IntegralDetailedBean> page = new ArrayList<IntegralDetailedBean>();
					message.what = 300;
					// arg1 carries the page number, so the handler can tell a page-1 reload (which
					// clears the list) from an appended page.
					message.arg1 = pageNumber;
					message.obj = page;
					String interalList = json.getString("point_list");
					// point_list is read as a string and parsed a second time as a JSON array of
					// row objects.
					JSONArray jsonArray = new JSONArray(interalList);			
					for (int i = 0; i < jsonArray.length(); i++)
					{
						String pointItem = jsonArray.getString(i);
						IntegralDetailedBean integralDetailedBean = new IntegralDetailedBean();
						JSONObject jsonObject;
						jsonObject = new JSONObject(pointItem);
						integralDetailedBean.setIntegralType(jsonObject.getString("pointtype"));
						integralDetailedBean.setTransactionIntegral(jsonObject.getString("point"));
						integralDetailedBean.setLeftIntegral(jsonObject.getString("leftpoint"));
						integralDetailedBean.setTransactionTime(jsonObject.getString("gentime"));
						page.add(integralDetailedBean);
					}
					// The message is sent only after every row has parsed; the worker keeps no
					// reference to the page list once it is handed over.
					myHandler.sendMessage(message);
					return;
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
			else
			{
				message.what = 301;
				myHandler.sendMessage(message);
				return;
			}
		}
	}
}
