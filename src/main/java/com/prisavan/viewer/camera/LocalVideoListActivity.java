/*
 * Lists the local videos and pictures for one day and lets the user open or delete them; the
 * launching intent supplies them as a serializable list plus a yyyyMMdd date string. onCreate
 * builds a localized title from the date and wires the list and the delete-all bar. It then loads
 * a thumbnail bitmap into each bean before the adapter draws it. Deleting goes through
 * deleteVideoDig, whose OK button removes files, broadcasts the change with the date, and posts
 * message 3 so the handler trims the list and refreshes the adapter. The deleteMode and
 * file_position fields carry a pending delete from the row listener through the dialog to the
 * handler.
 */
package com.prisavan.viewer.camera;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prisavan.viewer.camera.monitor.R;
import com.prisavan.viewer.camera.utils.CommUtil;
import com.prisavan.viewer.camera.utils.DateUtil;
import com.galdaDor.LocalVideoBean;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocalVideoListActivity extends BasicActivity implements AdapterView.OnItemClickListener {
	private ListView mExpListView;
	private RelativeLayout mNoNetworkRelativeLayout;
	private LinearLayout mOptLinearLayout;
	private ListViewAdapter adapter;

	/**
	 * Replaced in onCreate by the intent's list; the adapter, thumbnail loader, delete code and
	 * handler all read this same list.
	 */
	private List<LocalVideoBean> list = new ArrayList<LocalVideoBean>(0);

	/**
	 * Day key in yyyyMMdd form; substrings of it build the title, and it is sent in every delete
	 * broadcast.
	 */
	private String date;
	private String deleteMode;
	/**
	 * Row index of a pending single delete, set by DeleteVideoListener and consumed by handler
	 * case 3.
	 */
	private int file_position;

	private String[] month_names;

	private String title;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);

			setContentView(R.layout.activity_local_video_list);
			isShowConnect = true;

			// Both extras are required: without the date the substring calls below throw, and
			// without the list loadThumbnails fails on size().
			list = (List<LocalVideoBean>) getIntent().getSerializableExtra("videolist");
			date = getIntent().getStringExtra("date");

			month_names = getResources().getStringArray(R.array.month_array);

			// Chinese locales get year, month and day, each followed by its unit string; other
			// locales get a month name from month_array, where month digits "03" give index 2, the
			// third entry.
			if ("zh".equalsIgnoreCase(Locale.getDefault().getLanguage())) {
				title = date.substring(0, 4) + getResources().getString(R.string.calender_y) + date.substring(4, 6) + getResources().getString(R.string.calender_m)
						+ date.substring(6) + getResources().getString(R.string.calender_sun);
			}
			else {
				// date is yyyyMMdd: month name, day, year
				title = month_names[Integer.parseInt(date.substring(4, 6)) - 1] + " " + date.substring(6) + ", " + date.substring(0, 4);
			}

			customTitleBar(R.layout.athome_camera_title_bar_with_button, title, R.string.back_nav_item, R.string.video_list_controller_delete_all_btn, 0);
			initView();
			loadThumbnails();
	}

	private void initView() {
		mExpListView = (ListView) findViewById(R.id.locallist_listview);
		mExpListView.setOnItemClickListener(this);
		mNoNetworkRelativeLayout = (RelativeLayout) findViewById(R.id.not_network);
		mOptLinearLayout = (LinearLayout) findViewById(R.id.opt_linlayout);
		// Tapping this bar reaches onClick below, which starts the delete-all flow.
		mOptLinearLayout.setOnClickListener(this);

		adapter = new ListViewAdapter(this);
		mExpListView.setAdapter(adapter);
	}

	protected void onResume() {
		super.onResume();
	}

	/**
	 * Two-decimal formatter for file sizes in megabytes, shared by every row.
	 */
	DecimalFormat df = new DecimalFormat("0.00");

	/**
	 * Turns a 14-digit yyyyMMddHHmmss timestamp into a dash- and colon-separated form for display.
	 */
	private String formatVideoTime(String date) {
		return DateUtil.dateString2dateString(date, "yyyyMMddHHmmss", "yyyy-MM-dd HH:mm:ss");
	}

	/**
	 * Runs synchronously on the calling thread. Type 1 beans get a frame taken from the video
	 * file, and other beans get a decoded image. Both are stored on the bean, so getView only
	 * reads them. Message 4 then closes any open progress dialog.
	 */
	private void loadThumbnails() {

		for (int i = 0; i < list.size(); i++) {
			LocalVideoBean bean = list.get(i);
			if (bean.getFileType() == 1) {
				bean.setBitMap(CommUtil.getVideoImage(bean.getFilePath()));
			}
			else {
				bean.setBitMap(CommUtil.getPictureImage(bean.getFilePath()));
			}
		}
		handler.sendEmptyMessage(4);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The list is the intent's own, which a recreated screen reads again.
		if (isFinishing())
			list.clear();
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		if (view.getId() == R.id.opt_linlayout) {
			// deleteMode is the mode flag ("all" or "single"). The OK handler and handler case
			// 3 both read it, so it must be set before the dialog opens.
			deleteMode = "all";
			// The -1 file type is ignored when the path argument is "all", which only selects the
			// delete-all prompt.
			deleteVideoDig("all", -1);
		}
		else if (view.getId() == R.id.back_linlayout) {
			finish();
		}
	}

	/**
	 * Shows a confirmation dialog. The path argument picks the prompt and is the file removed on a
	 * single delete. The branch taken on OK follows the deleteMode field, not this argument.
	 */
	private void deleteVideoDig(final String deleteFilePath, int filetype) {
		String warning = getResources().getString(R.string.alert_title);
		String prompt = "";
		if (deleteFilePath.equals("all")) {
			prompt = getResources().getString(R.string.warnning_delete_all_file);
		}
		else {
			if (filetype == 1) {
				prompt = getResources().getString(R.string.warnning_delete_video_file);
			}
			else {
				prompt = getResources().getString(R.string.warnning_delete_pic_file);
			}
		}

		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(warning);
		builder.setMessage(prompt);
		// Add the buttons
		builder.setNeutralButton(R.string.cancel_btn, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// User clicked Cancel button
				builder.create().dismiss();
			}
		});
		builder.setPositiveButton(R.string.ok_btn, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				// User clicked OK button
				builder.create().dismiss();
				progressDialog(R.string.loading_label);
				// dialog is the inherited progress dialog that progressDialog opened; handler case
				// 3 closes it again.
				LocalVideoListActivity.this.dialog.setCancelable(true);
				if (!deleteMode.equals("single")) {
					// Deletes every file on disk but leaves the list itself intact; handler case 3
					// clears it afterwards.
					for (int i = 0; i < list.size(); i++) {
						File file = new File(list.get(i).getFilePath());
						file.delete();
					}
					// Receivers get the day key so they can drop that day's entries; the
					// single-delete broadcast also carries the removed path.
					Intent it = new Intent("LOCAL_ALL_DELETE");
					it.putExtra("date", date);
					sendBroadcast(it);
				}
				else {
					File file = new File(deleteFilePath);
					file.delete();
					Intent it = new Intent("LOCAL_SINGLE_DELETE");
					it.putExtra("date", date);
					it.putExtra("single", deleteFilePath);
					sendBroadcast(it);
				}
				// The list and view changes go through the handler, so they run after the file
				// deletion above has finished.
				handler.sendEmptyMessage(3);
			}
		});
		builder.show();
	}

	/**
	 * One listener per recycled row view. getView calls setPositon on each bind, so a tap deletes
	 * the row currently shown, not the row the view was first made for.
	 */
	class DeleteVideoListener implements View.OnClickListener {
		int positon;

		public void setPositon(int positon) {
			this.positon = positon;
		}

		@Override
		public void onClick(View v) {
			deleteMode = "single";
			file_position = positon;
			deleteVideoDig(list.get(positon).getFilePath(), list.get(positon).getFileType());
		}

	}

	/**
	 * Message codes: 0 shows the empty view and hides the delete bar, 1 toasts a missing SD card
	 * and hides the bar, 3 finishes a delete, 4 ends thumbnail loading.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				mNoNetworkRelativeLayout.setVisibility(View.VISIBLE);
				mOptLinearLayout.setVisibility(View.GONE);
				break;
			case 3:
				// Single mode removes by file_position, so that index must still match the list;
				// if the list is empty after removal, the empty view is shown.
				if ("all".equals(deleteMode)) {
					list.clear();
					mNoNetworkRelativeLayout.setVisibility(View.VISIBLE);
				}
				else {
					list.remove(file_position);
					if (list.size() < 1) {
						mNoNetworkRelativeLayout.setVisibility(View.VISIBLE);
					}
				}
				showToast(R.string.warnning_delete_success);
				adapter.notifyDataSetChanged();
				if (dialog != null)
					dialog.dismiss();
				break;
			case 4:
				if (dialog != null)
					dialog.dismiss();
				break;
			case 1:
				showToast(R.string.sd_card_not_exist);
				mOptLinearLayout.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int positon, long id) {
		Intent it = new Intent(Intent.ACTION_VIEW);
		LocalVideoBean video = list.get(positon);
		Uri uri = Uri.parse("file:///" + video.getFilePath());
		if (video.getFileType() == 1) {
			String videoName = video.getFileName();
			String videoPath = video.getFilePath();

			// cid is the text between the first underscore and the last dot, so "T_123.mp4" gives
			// "123" and the name "T_123". A name without a dot makes lastIndexOf return -1 and
			// substring throw.
			String cid = videoName.substring(videoName.indexOf("_") + 1, videoName.lastIndexOf("."));
			// userInfo is the inherited preferences store; a missing nickName yields an empty
			// string.
			String nickName = userInfo.getString("nickName", "");
			Intent intentForVideoDetailsActivity = new Intent();
			intentForVideoDetailsActivity.putExtra("cid", cid);
			intentForVideoDetailsActivity.putExtra("nickName", nickName);
			intentForVideoDetailsActivity.putExtra("videoPath", videoPath);
			intentForVideoDetailsActivity.putExtra("videoName", videoName.substring(0, videoName.lastIndexOf(".")));
			intentForVideoDetailsActivity.setClass(this, VideoDetailsActivity.class);
			startActivity(intentForVideoDetailsActivity);
		}
		else {
			it.setDataAndType(uri, "image/*");
			startActivity(it);
		}
	}

	class ListViewAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public ListViewAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {

			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ListContent holder;
			DeleteVideoListener deleteLister;
			// A fresh row gets a holder under the default tag and its delete listener under a key
			// equal to the arrow's view id. A recycled row can then fetch both back without new
			// view lookups.
			if (convertView == null) {
				holder = new ListContent();
				deleteLister = new DeleteVideoListener();
				convertView = mInflater.inflate(R.layout.athome_camera_tab_videolist_listview_cell, null);
				holder.avs_video_thumbnail = (ImageView) convertView.findViewById(R.id.avs_video_thumbnail);
				holder.video_name = (TextView) convertView.findViewById(R.id.videolist_cell_camera_name);
				holder.video_size = (TextView) convertView.findViewById(R.id.videolist_cell_video_size);
				holder.video_time = (TextView) convertView.findViewById(R.id.videolist_cell_date);
				convertView.findViewById(R.id.camera_name).setVisibility(View.GONE);
				holder.avs_video_playicon = (ImageView) convertView.findViewById(R.id.avs_video_playicon);

				holder.delete_arrow = (ImageView) convertView.findViewById(R.id.videolist_cell_arrow);
				holder.delete_arrow.setOnClickListener(deleteLister);
				convertView.setTag(holder.delete_arrow.getId(), deleteLister);
				deleteLister = (DeleteVideoListener) convertView.getTag(holder.delete_arrow.getId());

				convertView.setTag(holder);
			}
			else {
				holder = (ListContent) convertView.getTag();
				deleteLister = (DeleteVideoListener) convertView.getTag(holder.delete_arrow.getId());
			}
			if (list.size() > 0) {
				LocalVideoBean childEntity = list.get(position);
				if (childEntity.getBitMap() == null) {
					holder.avs_video_thumbnail.setImageResource(R.drawable.cloud_snap_default);
				}
				else {
					holder.avs_video_thumbnail.setImageBitmap(childEntity.getBitMap());
				}
				// The first 14 characters of the file name must be the yyyyMMddHHmmss capture time
				// shown as the row date.
				holder.video_time.setText(formatVideoTime(childEntity.getFileName().substring(0, 14)));
				// Bytes to megabytes: 3145728 / 1024 / 1024 = 3.0, shown as "3.00M".
				holder.video_size.setText(df.format((double) childEntity.getFileSize() / 1024 / 1024) + "M");
				holder.video_name.setText(childEntity.getFileName());
				deleteLister.setPositon(position);
				if (childEntity.getFileType() == 1) {
					holder.avs_video_playicon.setVisibility(View.VISIBLE);
				}
				else {
					holder.avs_video_playicon.setVisibility(View.GONE);
				}
			}
			return convertView;
		}

	}

	/**
	 * Holder that caches one row's views, so getView skips findViewById on recycled rows.
	 */
	public class ListContent {
		ImageView avs_video_thumbnail;
		TextView video_name;
		TextView video_size;
		TextView video_time;
		ImageView delete_arrow;
		ImageView avs_video_playicon;
	}

}
