/*
 * Shows a camera's recorded videos grouped by day in a pull-to-refresh list, with two tabs for
 * locked and unlocked recordings. Loading runs in two stages through the shared Handler: a day
 * query returns day strings, then one file request per day is sent, and the replies are merged
 * into videoListMap until every day has answered, after which the non-empty days go to
 * AvsAlbumAdapter. The same Handler also receives lock, unlock, delete and progress-dialog
 * messages, and a broadcast receiver forwards delete events to the adapter. setCid must run before
 * onActivityCreated, because setViewContent and queryVideoList need cid and recordVideoHandler.
 */
package com.prisavan.viewer.camera.Record;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.prisavan.viewer.camera.Record.business.RecordVideoHandler;
import com.prisavan.viewer.camera.Record.jsonBean.AvsOneDayVideoBean;
import com.prisavan.viewer.camera.Record.jsonBean.AvsVideoBean;
import com.prisavan.viewer.camera.adapter.AvsAlbumAdapter;
import com.prisavan.viewer.camera.command.CmdSetHandler;
import com.prisavan.viewer.camera.monitor.R;
import com.prisavan.viewer.camera.utils.Constants;
import com.prisavan.viewer.camera.utils.DateUtil;
import com.taltavik.rvs.viewer.constant.RvsRecordType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AvsAlbumFragment extends Fragment implements OnRefreshListener<ListView>,OnClickListener
{
	private final static String TAG = "AvsAlbumFragment";
	private Activity context;
	private View view;
	private ImageView lock_img;
	private ImageView unlock_img;
	private TextView lock_text;
	private TextView unlock_text;
	private TextView album_hint_text;
	private RelativeLayout lock_layout;
	private RelativeLayout unlock_layout;
	private PullToRefreshListView albumListview;
	private AvsAlbumAdapter avsAlbumAdapter;
	private CmdSetHandler cmdSetHandler;
	private String cid;
	private RecordVideoHandler recordVideoHandler;
	private String lastUpdateTime = "";
	/**
	 * Page of the day query; the header pull resets it to 1 and the footer pull adds one.
	 */
	private int curPageNum = 1;
	/**
	 * True when the adapter must be cleared before new data is set; only a header pull sets it.
	 */
	private boolean reloadList;
	/**
	 * Selected tab; it is also passed with every per-day file request and decides which toast a
	 * lock or unlock result shows.
	 */
	private RvsRecordType recordType = Constants.UNLOCK;
	private ProgressDialog dialog = null;

	// 存储录像文件，key为天，value为该天录像的视频列表
	private Map<String, AvsOneDayVideoBean> videoListMap;
	/**
	 * Day keys from the last day query, in the order the reply gave them.
	 */
	private String[] days;
	/**
	 * Counts per-day replies so the list is built once, when every requested day has answered.
	 */
	private int videolistReqTimes;
	/**
	 * Written by praseDate just before each per-day request; the loop overwrites it for every day.
	 */
	private String beginTime;
	private String endTime;
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		context = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
	{
		view = inflater.inflate(R.layout.avs_album_layout, container, false);
		albumListview = (PullToRefreshListView) view.findViewById(R.id.avs_album_listview);
		albumListview.setMode(Mode.BOTH);
		albumListview.setOnRefreshListener(this);

		lock_text = (TextView) view.findViewById(R.id.lock_text);
		unlock_text = (TextView) view.findViewById(R.id.unlock_text);
		lock_img = (ImageView) view.findViewById(R.id.lock_img);
		unlock_img = (ImageView) view.findViewById(R.id.unlock_img);

		album_hint_text = (TextView) view.findViewById(R.id.album_hint_text);
		album_hint_text.setText(R.string.avs_album_unlock_hint);

		lock_layout = (RelativeLayout) view.findViewById(R.id.lock_layout);
		unlock_layout = (RelativeLayout) view.findViewById(R.id.unlock_layout);

		lock_layout.setOnClickListener(this);
		unlock_layout.setOnClickListener(this);
		unlock_text.setTextColor(getResources().getColor(R.color.blue));
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
		setViewContent();
		IntentFilter filter = new IntentFilter();
		filter.addAction("AVS_SINGLE_DELETE");
		filter.addAction("AVS_ALL_DELETE");
		// Registered here and unregistered in onDestroy, so the pair must stay in these callbacks.
		context.registerReceiver(receiver, filter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		context.unregisterReceiver(receiver);
	}

	public void setCid(String cid)
	{
		this.cid = cid;
		// The handler is created with the tab current at this moment and reports back through the
		// shared Handler.
		recordVideoHandler = new RecordVideoHandler(handler, cid, recordType);
	}

	/**
	 * Binds the adapter to the shared command and record handlers and starts loading page 1 of the
	 * current tab.
	 */
	private void setViewContent()
	{
		cmdSetHandler = CmdSetHandler.getInstance();
		cmdSetHandler.setHandler(handler);
		avsAlbumAdapter = new AvsAlbumAdapter(context, cid, cmdSetHandler,
				recordVideoHandler, handler);
		albumListview.setAdapter(avsAlbumAdapter);
		albumListview.setLastUpdatedLabel(lastUpdateTime);

		avsAlbumAdapter.setRecordType(recordType);
		queryVideoList(1, recordType);
	}

	private void queryVideoList(int pageNum, RvsRecordType recodeType)
	{
		// Without setCid nothing is requested and the list stays empty.
		if (recordVideoHandler == null)
			return;
		albumListview.setRefreshing(true);
		// Asks for one page of days with a count of 10; Long.valueOf throws NumberFormatException
		// if cid is not a decimal number.
		recordVideoHandler.queryRecordVideoDayInfo(Long.valueOf(cid), 0,
				pageNum, 10, recodeType);
		lastUpdateTime = DateUtil.date2String("MM/dd/yyyy HH:mm");
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView)
	{
		// A header pull reloads from page 1 and clears the old rows; a footer pull asks for the
		// next page without clearing.
		if (albumListview.isHeaderShown())
		{
			lastUpdateTime = DateUtil.date2String("MM/dd/yyyy HH:mm");
			albumListview.setLastUpdatedLabel(getString(R.string.cloud_list_update_lablel) + lastUpdateTime);
			reloadList = true;
			curPageNum = 1;
			queryVideoList(curPageNum, recordType);
		}
		else if (albumListview.isFooterShown())
		{
			reloadList = false;
			curPageNum++;
			queryVideoList(curPageNum, recordType);
		}
	}

	/**
	 * Created on the thread that builds the fragment, so every reply below runs there and may
	 * touch the views.
	 */
	Handler handler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			switch (msg.what)
			{
			// Day list reply: an empty or null array ends the refresh, otherwise one empty bean
			// per day is stored and one file request is sent per day.
			case 1:
				videolistReqTimes = 0;
				days = (String[]) msg.obj;
				if(days == null || days.length <= 0){
					Toast.makeText(context, R.string.no_more_data, Toast.LENGTH_SHORT).show();
					updateAvsVideoList(null);
					break;
				}
				
				Log.d(TAG, "days:" + days.length);
				if (videoListMap == null)
					videoListMap = new LinkedHashMap<String, AvsOneDayVideoBean>();
				 
				// The map is reused across queries, so old days are dropped before the new ones go
				// in.
				videoListMap.clear();
				 
				for (String day : days) {
					AvsOneDayVideoBean itemBean = new AvsOneDayVideoBean();
					itemBean.setDate(day);
					videoListMap.put(day, itemBean);
				}
				videolistReqTimes = 0;
				// For each day key praseDate fills beginTime and endTime, then page 1 with 10
				// files of that day is requested.
				for(String key : videoListMap.keySet()){
					praseDate(key);
					recordVideoHandler.requestStreamerRecordFiles(
							Long.valueOf(cid), -1, 1, 10, beginTime, endTime, recordType);
				}
				
				if(videoListMap.isEmpty()){
					updateAvsVideoList(null);
				}
				 
				break;
			// Per-day file reply: the day is taken from the first file's createtime, turned from
			// yyyy-MM-dd HH:mm:ss into the yyyyMMdd key form.
			case 0:
				videolistReqTimes++;
				
				@SuppressWarnings("unchecked")
				List<AvsVideoBean> videoList = (List<AvsVideoBean>) msg.obj;
				if (videoList != null && !videoList.isEmpty()) {
					String day = DateUtil.dateString2dateString(videoList.get(0).getCreatetime(), "yyyy-MM-dd HH:mm:ss","yyyyMMdd");
					AvsOneDayVideoBean itemBean = videoListMap.get(day);
					// A reply whose day is not in the map is ignored but still counted.
					if(itemBean != null){
						itemBean.setVideoList(videoList);
					}
				}
				
				// With three days requested, the third reply triggers this; days that got no files
				// stay out of dataList, keeping the day order of the map.
				if(videolistReqTimes == videoListMap.size()){
					List<AvsOneDayVideoBean> dataList = new ArrayList<AvsOneDayVideoBean>(
							videoListMap.size());
					
					for (String day : videoListMap.keySet()) {
						AvsOneDayVideoBean itemBean = videoListMap.get(day);
						if(itemBean.getVideoList() != null && !itemBean.getVideoList().isEmpty()){
							dataList.add(itemBean);
						}
					}
					updateAvsVideoList(dataList);
				}
				 
				break;
			// Request failure: the spinner is stopped and a toast shown; the counter and map are
			// left as they were.
			case -1:
				albumListview.onRefreshComplete();
				Toast.makeText(context, R.string.warnning_request_failed,
						Toast.LENGTH_SHORT).show();
				break;
			// Lock or unlock succeeded; on the unlocked tab the action was a lock, on the locked
			// tab an unlock.
			case 1000:
				avsAlbumAdapter.dismissDialog();
				Log.d(TAG, "recordType:" + recordType);
				if (recordType == Constants.UNLOCK) {
					avsAlbumAdapter.lockFile();
					Toast.makeText(context,
							R.string.warnning_lock_video_file_sucess,
							Toast.LENGTH_SHORT).show();

				} else {
					avsAlbumAdapter.unlockFile();
					Toast.makeText(context,
							R.string.warnning_unlock_video_file_sucess,
							Toast.LENGTH_SHORT).show();
				}
				break;
			case 1001:
				avsAlbumAdapter.dismissDialog();
				if (recordType == Constants.UNLOCK) {
					Toast.makeText(context,
							R.string.warnning_lock_video_file_failed,
							Toast.LENGTH_SHORT).show();

				} else {
					Toast.makeText(context,
							R.string.warnning_unlock_video_file_failed,
							Toast.LENGTH_SHORT).show();
				}
				break;
			// Delete, loading and dismiss messages only toast or drive the shared progress dialog.
			case 2000:
				Toast.makeText(context, R.string.warnning_delete_success,
								Toast.LENGTH_SHORT).show();
				break;
			case 3000:
				progressDialog(R.string.loading_label);
				break;
			case 3001:
				if (null != dialog){dialog.dismiss();}
				break;
			default:
				break;
			}
		};
	};

	/**
	 * A key in yyyyMMdd form becomes yyyy-MM-dd 00:00:00 and yyyy-MM-dd 23:59:59 of that day.
	 */
	private void praseDate(String date) {

		String tmpDate = DateUtil.dateString2dateString(date, "yyyyMMdd",
				"yyyy-MM-dd");
		beginTime = DateUtil.dateString2dateString(tmpDate, "yyyy-MM-dd",
				"yyyy-MM-dd 00:00:00");
		endTime = DateUtil.dateString2dateString(tmpDate, "yyyy-MM-dd",
				"yyyy-MM-dd 23:59:59");
	}

	/**
	 * Always stops the refresh spinner; data is only set while the fragment is attached, and null
	 * or empty lists leave the rows as they are unless reloadList cleared them.
	 */
	private void updateAvsVideoList(List<AvsOneDayVideoBean> dataList)
	{
		albumListview.onRefreshComplete();
		if (reloadList)
			avsAlbumAdapter.clear();
		if (dataList != null && !dataList.isEmpty() && isAdded())
		{
			avsAlbumAdapter.setData(dataList);
			avsAlbumAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Needs the adapter, so it is valid only after onActivityCreated.
	 */
	public int getDataCount(){
		return avsAlbumAdapter.getCount();
	}
	
	/**
	 * Switches the adapter in or out of delete mode and redraws the rows.
	 */
	public void isSelected(boolean isSlelcted){
		if(avsAlbumAdapter != null){
			if(isSlelcted){
				avsAlbumAdapter.isNeedDelete(true);
			}else{
				avsAlbumAdapter.isNeedDelete(false);
			}
			avsAlbumAdapter.notifyDataSetChanged();
		}
	}
	
	public void deleteSelectedFile(){
		avsAlbumAdapter.deleteSelectedFile();
		avsAlbumAdapter.notifyDataSetChanged();
	}

	/**
	 * Tab switch: restyles both tabs, sets recordType on the fragment and the adapter, and queries
	 * page 1 only when the adapter reports that this tab needs loading, otherwise just redraws the
	 * cached rows.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		switch (v.getId())
		{
		case R.id.lock_layout:
			lock_text.setTextColor(getResources().getColor(
					R.color.main_tab_text_color_press));
			unlock_text.setTextColor(getResources().getColor(
					R.color.main_tab_text_color));
			lock_img.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.album_lock_select));
			unlock_img.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.album_unlock_normal));
			album_hint_text.setText(R.string.avs_album_lock_hint);
			recordType = Constants.LOCK;
			avsAlbumAdapter.setRecordType(Constants.LOCK);
			avsAlbumAdapter.isLocked = true;
			if (avsAlbumAdapter.needQueryLockVideo()){
				curPageNum = 1;
				queryVideoList(curPageNum, Constants.LOCK);
			}else{
				avsAlbumAdapter.notifyDataSetChanged();
			}
			break;
		case R.id.unlock_layout:
			lock_text.setTextColor(getResources().getColor(
					R.color.main_tab_text_color));
			lock_img.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.album_lock_normal));
			unlock_text.setTextColor(getResources().getColor(
					R.color.main_tab_text_color_press));
			unlock_img.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.album_unlock_select));
			album_hint_text.setText(R.string.avs_album_unlock_hint);
			recordType = Constants.UNLOCK;
			avsAlbumAdapter.setRecordType(Constants.UNLOCK);
			avsAlbumAdapter.isLocked = false;
			if (avsAlbumAdapter.needQueryUnlockVideo()){
				curPageNum = 1;
				queryVideoList(curPageNum, Constants.UNLOCK);
			}else {
				avsAlbumAdapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Delete broadcasts carry date and filetype extras; a single delete also names the file in the
	 * single extra, while an all delete passes an empty name.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		public void onReceive(Context cxt, Intent intent) {
			if (intent.getAction().equals("AVS_SINGLE_DELETE")) {
				avsAlbumAdapter.deleteMoreFile("single",
						intent.getStringExtra("date"),
						intent.getStringExtra("single"),
						intent.getStringExtra("filetype"));
				avsAlbumAdapter.notifyDataSetChanged();
			} else if (intent.getAction().equals("AVS_ALL_DELETE")) {
				avsAlbumAdapter.deleteMoreFile("all",
						intent.getStringExtra("date"), "",
						intent.getStringExtra("filetype"));
				avsAlbumAdapter.notifyDataSetChanged();
			}
		}
	};
	
	/**
	 * Lets other code stop the spinner when no reply will come.
	 */
	public void finishRefresh(){
		albumListview.onRefreshComplete();
	}
	
	/**
	 * One dialog is created lazily and reused; each call replaces its message and shows it, and it
	 * cannot be dismissed by touching outside.
	 */
	public void progressDialog(int messageId){
		if (dialog == null){
			dialog = new ProgressDialog(context);
			dialog.setCanceledOnTouchOutside(false);
		}
		
		dialog.setMessage(context.getResources().getString(messageId));
		dialog.show();
	}
}
