/*
 * Shows the recorded files of one camera for one day as a paged pull-to-refresh list, and lets the
 * user open or delete them. Startup reads the date, camera id and record type from the intent,
 * builds the title, then asks RecordVideoHandler for page 1. Results and delete outcomes come back
 * as Messages to the shared handler field, which appends or replaces adapter rows and updates the
 * empty view. Pulling down reloads page 1 and pulling up appends the next page. Deletions are
 * announced to other components by broadcast.
 */
package com.prisavan.viewer.camera.Record;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.prisavan.viewer.camera.BasicActivity;
import com.prisavan.viewer.camera.PlayRtspVideoViewActivity;
import com.prisavan.viewer.camera.Record.business.RecordVideoHandler;
import com.prisavan.viewer.camera.Record.jsonBean.AvsVideoBean;
import com.prisavan.viewer.camera.adapter.MoreAvsVideoListAdapter;
import com.prisavan.viewer.camera.monitor.R;
import com.prisavan.viewer.camera.utils.Constants;
import com.prisavan.viewer.camera.utils.DateUtil;
import com.prisavan.viewer.camera.utils.NetWorkUtil;
import com.prisavan.viewer.camera.utils.PngListImage;
import com.taltavik.rvs.viewer.constant.RvsRecordType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AvsMoreVideoList extends BasicActivity implements
		AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView> {
	private PullToRefreshListView morevideo_listview;
	private LinearLayout opt_linlayout;
	private RelativeLayout no_video_list;
	private String avsDate;
	private MoreAvsVideoListAdapter avsvideoListAdapter;
	/**
	 * Holds only the page last delivered by message 0, not the whole list; the adapter keeps the
	 * accumulated rows.
	 */
	private List<AvsVideoBean> list = new ArrayList<AvsVideoBean>(0);
	private String title;
	private String avsCid;
	private PngListImage pngListImage;
	private String lastUpdateTime = "";
	/**
	 * Starts at 1, goes back to 1 on a pull-down and goes up by one on each pull-up.
	 */
	private int curPageNum = 1;
	/**
	 * True for a pull-down reload, so updateVideoList clears the adapter before adding the page;
	 * false for a pull-up, so the page is appended.
	 */
	private boolean reloadList;

	private String beginTime, endTime;

	/**
	 * Static and set to "all" by the delete-all control; the 2000 branch of the handler compares
	 * against it to choose the delete-all or single-delete follow-up.
	 */
	public static String deleteMode;

	private RecordVideoHandler recordVideoHandler;
	private RvsRecordType recordType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Android only accepts a window feature request before any content is set, so this comes
		// before setContentView.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
			setContentView(R.layout.more_video_layout);

			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				avsDate = bundle.getString("date");
				avsCid = bundle.getString("cid");
				recordType = (RvsRecordType) bundle.get("recordType");
			}

			// avsDate must be in yyyyMMdd form: characters 0-4 are the year, 4-6 the month and 6
			// onward the day. For a Chinese locale this gives year, month and day joined by the
			// localized unit strings; otherwise it gives "MM dd, yyyy".
			if ("zh".equalsIgnoreCase(Locale.getDefault().getLanguage()))
				title = new StringBuilder(avsDate.substring(0, 4))
						.append(getResources().getString(R.string.calender_y))
						.append(avsDate.substring(4, 6))
						.append(getResources().getString(R.string.calender_m))
						.append(avsDate.substring(6))
						.append(getResources()
								.getString(R.string.calender_sun)).toString();
			else
				title = new StringBuilder(avsDate.substring(4, 6)).append(" ")
						.append(avsDate.substring(6)).append(", ")
						.append(avsDate.substring(0, 4)).toString();

			customTitleBar(R.layout.athome_camera_title_bar_with_button, title,
					R.string.back_nav_item,
					R.string.video_list_controller_delete_all_btn, 0);

			// The handler field is created when the activity object is built, so it already exists
			// when it is passed here.
			recordVideoHandler = new RecordVideoHandler(handler, avsCid,
					recordType);

			// initView must run before getVideoList, because praseDate writes the delete range
			// into the adapter that initView creates.
			initView();
			getVideoList(1);
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		morevideo_listview = (PullToRefreshListView) findViewById(R.id.avsvideo_pull_refresh_list);
		morevideo_listview.setOnItemClickListener(this);
		no_video_list = (RelativeLayout) findViewById(R.id.no_video_list);
		opt_linlayout = (LinearLayout) findViewById(R.id.opt_linlayout);
		opt_linlayout.setOnClickListener(this);
		// Delete-all stays inactive until a non-empty page arrives in updateVideoList.
		opt_linlayout.setClickable(false);
		avsvideoListAdapter = new MoreAvsVideoListAdapter(this,
				recordVideoHandler, recordType);
		avsvideoListAdapter.setAvsCid(avsCid);
		morevideo_listview.setAdapter(avsvideoListAdapter);
		// BOTH turns on pull-down (header) and pull-up (footer) refresh; onRefresh tells the two
		// apart.
		morevideo_listview.setMode(PullToRefreshBase.Mode.BOTH);
		morevideo_listview.setOnRefreshListener(this);
		morevideo_listview.setRefreshing(true);
		morevideo_listview.setOnItemClickListener(this);

		// The image loader is a shared instance, and it reports back to this activity's handler.
		pngListImage = PngListImage.getInstance(this);
		pngListImage.setHandler(handler);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 初始化日期
	 */
	private void praseDate(String date) {
		// The input is a yyyyMMdd string. The list query covers that day from 00:00:00 to
		// 23:59:59.
		String tmpDate = DateUtil.dateString2dateString(date, "yyyyMMdd",
				"yyyy-MM-dd");
		beginTime = DateUtil.dateString2dateString(tmpDate, "yyyy-MM-dd",
				"yyyy-MM-dd 00:00:00");
		endTime = DateUtil.dateString2dateString(tmpDate, "yyyy-MM-dd",
				"yyyy-MM-dd 23:59:59");

		// The delete range ends at 00:00:00 of the date that calculateByDate returns for an offset
		// of 1, not at the 23:59:59 used for listing.
		String delEndTime = DateUtil.calculateByDate(tmpDate, "yyyy-MM-dd", 1);
		delEndTime = DateUtil.dateString2dateString(delEndTime, "yyyy-MM-dd",
				"yyyy-MM-dd 00:00:00");

		avsvideoListAdapter.setDeleTime(beginTime, delEndTime);
	}

	private void getVideoList(int pageNum) {
		/**
		 * 更新时间格式
		 */
		praseDate(avsDate);

		// Asks for ten files per page with camera index -1. The call returns at once, and the page
		// arrives later as message 0 on the handler.
		recordVideoHandler.requestStreamerRecordFiles(Long.valueOf(avsCid), -1,
				pageNum, 10, beginTime, endTime, recordType);
	}

	@SuppressWarnings("unchecked")
	private void updateVideoList(List<AvsVideoBean> list) {
		// Clearing happens only when the page answers a pull-down, so a pull-up adds its page
		// after the existing rows.
		if (reloadList) {
			avsvideoListAdapter.clear();
		}
		morevideo_listview.onRefreshComplete();
		if (list.size() > 0) {
			opt_linlayout.setClickable(true);
			avsvideoListAdapter.addData(list);
			avsvideoListAdapter.notifyDataSetChanged();
		} else if (NetWorkUtil.netWorkIsAvailable(this) == 0) {
			showToast(R.string.warnning_request_failed);
		} else if (avsvideoListAdapter.videolistOfDay != null) {
			showToast(R.string.no_more_data);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		list.clear();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.opt_linlayout) {
			deleteMode = "all";
			// The adapter receives the "all" mode; the later 2000 message finishes the delete-all
			// path.
			avsvideoListAdapter.deleteVideoDig(deleteMode);
		} else if (v.getId() == R.id.back_linlayout) {
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int positon,
			long id) {
		// The position is reduced by one before indexing, so the first clickable position, 1, maps
		// to entry 0 of the adapter's day list.
		AvsVideoBean video = avsvideoListAdapter.videolistOfDay
				.get(positon - 1);

		// Type 2 marks a parking photo. It is fetched as an image through the loader rather than
		// played as a video.
		if (avsvideoListAdapter.videolistOfDay.get(positon - 1).getFiletype() == 2) {
			pngListImage.requestPngFile(video.getFilename(), avsCid,
					recordType);
		} else {
			Intent it = new Intent(this, PlayRtspVideoViewActivity.class);
			it.putExtra("avsCid", avsCid);
			it.putExtra("videodate", video.getCreatetime());
			it.putExtra("filetime", video.getTimerange());
			it.putExtra("filename", video.getFilename());

			// Any record type other than Constants.UNLOCK is passed to the player as "lock".
			if (recordType == Constants.UNLOCK) {
				it.putExtra("recordType", "unlock");
			} else {
				it.putExtra("recordType", "lock");
			}
			it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(it);
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// A header pull restarts from page 1 and stamps the last-update label; a footer pull
		// requests the next page.
		if (morevideo_listview.isHeaderShown()) {
			lastUpdateTime = DateUtil.date2String("MM/dd/yyyy HH:mm");
			morevideo_listview
					.setLastUpdatedLabel(getString(R.string.cloud_list_update_lablel)
							+ lastUpdateTime);
			reloadList = true;
			curPageNum = 1;
			getVideoList(curPageNum);
		} else if (morevideo_listview.isFooterShown()) {
			reloadList = false;
			curPageNum++;
			getVideoList(curPageNum);
		}
	}

	/**
	 * Receives every callback result on the main thread. Code 0 carries a file page, 2000 reports
	 * a successful delete, and 3000/3001 show or hide the loading dialog. Other codes, such as
	 * 2001, fall through to default with no action.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				morevideo_listview.onRefreshComplete();
				// The list field holds only the most recently received page.
				list = (List<AvsVideoBean>) msg.obj;
				updateVideoList(list);
				no_video_list.setVisibility(View.GONE);
				break;
			case 2000:
				if (avsvideoListAdapter.dialogLoading != null)
					avsvideoListAdapter.dialogLoading.dismiss();
				// Adapter rows are changed and broadcasts sent only when rows exist, but the
				// success toast and the refresh below still run when no rows exist.
				if (avsvideoListAdapter.getCount() > 0) {
					if ("all".equals(deleteMode)) {
						avsvideoListAdapter.deleteAllRefresh();
						no_video_list.setVisibility(View.VISIBLE);
						opt_linlayout.setVisibility(View.GONE);

						Intent intent = new Intent();
						intent.setAction("AVS_ALL_DELETE");
						intent.putExtra("date", avsDate);
						// Only Constants.LOCK is sent as "lock"; every other record type is sent
						// as "unlock", which is the reverse of the test used when starting the
						// player.
						if (recordType == Constants.LOCK) {
							intent.putExtra("filetype", "lock");
						} else {
							intent.putExtra("filetype", "unlock");
						}
						sendBroadcast(intent);
					} else {
						// The file name is read before deleteRefresh, while deletePositon still
						// points at the deleted entry, so the broadcast can carry it.
						String single = avsvideoListAdapter.videolistOfDay.get(
								avsvideoListAdapter.deletePositon).getFilename();
						avsvideoListAdapter.deleteRefresh();
						// The empty view appears only when the single delete removed the last row.
						if (avsvideoListAdapter.videolistOfDay.size() == 0)
							no_video_list.setVisibility(View.VISIBLE);

						Intent intent = new Intent();
						intent.setAction("AVS_SINGLE_DELETE");
						intent.putExtra("date", avsDate);
						intent.putExtra("single", single);
						if (recordType == Constants.LOCK) {
							intent.putExtra("filetype", "lock");
						} else {
							intent.putExtra("filetype", "unlock");
						}
						sendBroadcast(intent);
					}
				}

				showToast(R.string.warnning_delete_success);

				avsvideoListAdapter.notifyDataSetChanged();
				break;
			case 3000:
				if (!isDestory)
					progressDialog(R.string.loading_label);
				break;
			case 3001:
				if (dialog != null) {
					dialog.dismiss();
				}
				break;
			default:
				break;
			}
		}

	};
}
