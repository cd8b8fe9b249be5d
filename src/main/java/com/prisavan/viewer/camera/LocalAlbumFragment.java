/*
 * Lists the photos and videos in the local video folder, grouped by day with the newest first.
 * onCreateView empties every list and starts a thread that shows the progress dialog through the
 * handler and then scans the folder. The scan builds one LocalVideoBean per file, gathers the
 * distinct day keys (the first 8 characters of each name) and sorts both lists in descending order
 * before posting message 2. On message 2 the handler, on the UI thread, groups the beans into one
 * LocalOneDayVideoBean per day and gives them to MyAlbumAdapter. Message 0 reports an empty or
 * missing folder, and message 1 reports no SD card or a scan error. Deletions come either from the
 * host calling isSelected and deleteSelectedFile or from the LOCAL_SINGLE_DELETE and
 * LOCAL_ALL_DELETE broadcasts. After each one, the no-video layout is shown or hidden according to
 * the adapter's count.
 */
package com.prisavan.viewer.camera;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.prisavan.viewer.camera.adapter.MyAlbumAdapter;
import com.prisavan.viewer.camera.monitor.R;
import com.prisavan.viewer.camera.utils.CommUtil;
import com.prisavan.viewer.camera.utils.ConfigSetting;
import com.prisavan.viewer.camera.utils.FileUtil;
import com.galdaDor.LocalOneDayVideoBean;
import com.galdaDor.LocalVideoBean;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class LocalAlbumFragment extends Fragment implements View.OnClickListener
{

	private View							mView;
	private Activity						mContext;
	private ListView						mAlbumListview;
	private MyAlbumAdapter					myAlbumAdapter;
	private RelativeLayout					mNoLocalVideoRelativeLayout;
	/**
	 * Every scanned file; it is filled on the scan thread and read on the UI thread only after
	 * message 2.
	 */
	private List<LocalVideoBean> list = new ArrayList<LocalVideoBean>(0);
	/**
	 * One entry per day, in the order of days; this is the list the adapter displays.
	 */
	private List<LocalOneDayVideoBean>		dataList	= new ArrayList<LocalOneDayVideoBean>();
	private File[]							videoFiles;
	private File							videoDir;
	Bitmap									bitmap;
	protected ProgressDialog				mProgressDialog	= null;
	/**
	 * A single Date is reused for every file's modified time, so the scan creates no Date per
	 * file.
	 */
	Date									modifiedDate	= new Date();
	SimpleDateFormat						dateFormat	= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * Distinct day keys. lastDay lets a run of files from the same day skip the contains() search,
	 * and contains() still blocks duplicates when a day comes back after another.
	 */
	List<String>							days		= new ArrayList<String>();
	String									lastDay		= "";

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		this.mContext = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mView = inflater.inflate(R.layout.local_album_layout, container, false);
		// The adapter is given this fragment's handler, so it can post to the same message loop.
		myAlbumAdapter = new MyAlbumAdapter(getActivity(),handler);
		mAlbumListview = (ListView) mView.findViewById(R.id.myalbum_pull_refresh_list);
		mAlbumListview.setAdapter(myAlbumAdapter);
		mNoLocalVideoRelativeLayout = (RelativeLayout) mView.findViewById(R.id.no_local_video);
		// A view made again scans the folder again, into empty lists.
		list.clear();
		days.clear();
		dataList.clear();
		lastDay = "";
		new Thread()
		{
			@Override
			public void run()
			{
				// The dialog has to be shown on the UI thread, so it is posted; every later
				// message from the scan dismisses it.
				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						progressDialog();
					}
				});
				scannerToSD();
			}
		}.start();
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		//注册广播接收器
		IntentFilter filter = new IntentFilter();
		filter.addAction("LOCAL_SINGLE_DELETE");
		filter.addAction("LOCAL_ALL_DELETE");
		// The receiver is registered on the activity here and unregistered in onDestroy; the two
		// calls must stay paired.
		mContext.registerReceiver(receiver, filter);
	}

	@Override
	public void onClick(View v)
	{

	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		//注销广播接收器
		mContext.unregisterReceiver(receiver);
	}

	/**
	 * 扫描本地文件
	 */
	private void scannerToSD()
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		if (FileUtil.checkSDCard())
		{
			try
			{
				String filePath = ConfigSetting.local_video_url;
				videoDir = new File(Environment.getExternalStorageDirectory(), filePath);
				LocalVideoBean localBean;
				if (videoDir.exists())
				{
					videoFiles = videoDir.listFiles();
					if (videoFiles.length > 0)
					{
						for (int i = 0; i < videoFiles.length; i++)
						{
							File file = videoFiles[i];
							// The file size is taken from available() on a stream that is opened
							// and closed for each file.
							FileInputStream fi = new FileInputStream(file);
							localBean = new LocalVideoBean();
							localBean.setFileName(file.getName());
							localBean.setFileSize(fi.available());
							fi.close();
							modifiedDate.setTime(file.lastModified());
							localBean.setFileTime(dateFormat.format(modifiedDate.getTime()));
							// A name shorter than 8 characters throws here. That lands in the
							// catch below, which posts message 1 and abandons the rest of the
							// scan.
							String day = file.getName().substring(0, 8);
							if (!lastDay.equals(day) && !days.contains(day))
							{
								days.add(day);
							}
							lastDay = day;
							localBean.setFilePath(file.getAbsolutePath());
							// Type 1 gets a video thumbnail and type 2 a picture thumbnail. Any
							// other file is still added, but with no type or bitmap.
							if (getFiletype(file.getName()) == 1)
							{
								localBean.setFileType(1);
								localBean.setBitMap(CommUtil.getVideoImage(file.getAbsolutePath()));
							}
							else
							{
								if (getFiletype(file.getName()) == 2)
								{
									localBean.setFileType(2);
									localBean.setBitMap(CommUtil.getPictureImage(file.getAbsolutePath()));
								}

							}
							list.add(localBean);
						}
						// Both sorts must finish before message 2, since the handler reads days
						// and list as soon as it arrives; sortList is what sends it.
						sortDays();
						sortList();
					}
					else
					{
						handler.sendEmptyMessage(0);
					}
				}
				else
				{
					handler.sendEmptyMessage(0);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				handler.sendEmptyMessage(1);
			}
		}
		else
		{
			handler.sendEmptyMessage(1);
		}
	}

	/**
	 * 为日期倒序排列
	 */
	private void sortDays()
	{
		//按日期元素的大小进行降序排列 
		Collections.sort(days, new Comparator<String>()
		{
			@Override
			public int compare(String o1, String o2)
			{
				// Reverse string order, so the lexicographically larger day key comes first.
				return o2.compareTo(o1);
			}
		});
	}

	/**
	 * 为列表内元素倒序排列
	 */
	private void sortList()
	{
		Collections.sort(list, new Comparator<LocalVideoBean>()
		{
			@Override
			public int compare(LocalVideoBean lhs, LocalVideoBean rhs)
			{
				// Files are ordered by the first 14 characters of the name, descending. A name
				// shorter than 14 throws inside the sort, which the scan's catch turns into
				// message 1.
				return rhs.getFileName().substring(0, 14).compareTo(lhs.getFileName().substring(0, 14));
			}
		});
		// Message 2 is sent only from here, after both sorts are done.
		handler.sendEmptyMessage(2);
	}

	/**
	 * 为同一天的视频，创建一个Bean对象
	 */
	private LocalOneDayVideoBean queryVideosOfOneDay(String date)
	{
		LocalOneDayVideoBean oneDayVideoBean = new LocalOneDayVideoBean();
		List<LocalVideoBean> tmpList = new ArrayList<LocalVideoBean>();
		for (int i = 0; i < list.size(); i++)
		{
			// Scans the whole list for each day, so tmpList keeps the list's descending order
			// within that day.
			if (list.get(i).getFileName().substring(0, 8).equals(date))
			{
				tmpList.add(list.get(i));
			}
		}
		oneDayVideoBean.setVideoDate(date);
		oneDayVideoBean.setVideolistOfOneDay(tmpList);
		return oneDayVideoBean;
	}

	/**
	 * 更新列表
	 */
	private void updateVideoList(List<LocalOneDayVideoBean> list)
	{
		myAlbumAdapter.setData(list);
		myAlbumAdapter.notifyDataSetChanged();
		// The count is read from the adapter after setData, so the no-video layout reflects what
		// is actually displayed.
		if (getDataCount() < 1)
		{
			mNoLocalVideoRelativeLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			mNoLocalVideoRelativeLayout.setVisibility(View.GONE);
		}
	}

	private int getFiletype(String filename)
	{
		// Matching uses contains(), not the extension: "a.mp4.jpg" counts as a video because "mp4"
		// is tested first, and a name with none of the three substrings gives -1.
		if (filename.contains("mp4"))
		{
			return 1;
		}
		else
		{
			if (filename.contains("jpg") || filename.contains("png"))
			{
				return 2;
			}
		}
		return -1;
	}


	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			// Every message, including 0 and 1, dismisses the dialog that the scan thread asked
			// for.
			if (mProgressDialog != null)
			{
				mProgressDialog.dismiss();
			}
			switch (msg.what)
			{
				case 0:
					mNoLocalVideoRelativeLayout.setVisibility(View.VISIBLE);
					break;
				case 1:
					Toast.makeText(mContext, R.string.sd_card_not_exist, Toast.LENGTH_SHORT).show();
					break;
				case 2:
					if (mProgressDialog != null)
					{
						mProgressDialog.dismiss();
					}
					// Appends one entry per day to dataList, which only onCreateView empties, so
					// each scan starts from an empty list.
					for (int i = 0; i < days.size(); i++)
					{
						dataList.add(queryVideosOfOneDay(days.get(i)));
					}
					updateVideoList(dataList);
					break;
				case 3:
					if (mProgressDialog != null)
					{
						mProgressDialog.dismiss();
					}
					Toast.makeText(mContext, R.string.warnning_delete_success, Toast.LENGTH_SHORT).show();
					break;
			}
		}

	};

	public int getDataCount()
	{
		return myAlbumAdapter.getCount();
	}

	/**
	 * Switches the adapter in or out of delete-selection mode and redraws it; before onCreateView
	 * has built the adapter, this does nothing.
	 */
	public void isSelected(boolean select)
	{
		if(null !=myAlbumAdapter)
		{
			if (select)
			{
				myAlbumAdapter.isNeedDelete(true);
			}
			else
			{
				myAlbumAdapter.isNeedDelete(false);
			}
			myAlbumAdapter.notifyDataSetChanged();
		}
	}

	public void deleteSelectedFile()
	{
		// This needs the adapter, so it must not be called before onCreateView has run.
		myAlbumAdapter.deleteSelectedFile();
		myAlbumAdapter.notifyDataSetChanged();
		if (getDataCount() < 1)
		{
			mNoLocalVideoRelativeLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			mNoLocalVideoRelativeLayout.setVisibility(View.GONE);
		}
	}

	public void progressDialog()
	{
		if (mProgressDialog == null)
		{
			// The dialog is created once and reused for later scans.
			mProgressDialog = new ProgressDialog(mContext);
			mProgressDialog.setCanceledOnTouchOutside(false);
		}
		mProgressDialog.setMessage(getString(R.string.loading_label));
		mProgressDialog.show();
	}
	//删除文件的广播接收器
	BroadcastReceiver receiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("LOCAL_SINGLE_DELETE")) {
				// A single delete passes both the day and the file extras; a whole-day delete
				// passes the day with an empty name.
				myAlbumAdapter.deleteMoreFile("single",intent.getStringExtra("date"),intent.getStringExtra("single"));
				myAlbumAdapter.notifyDataSetChanged();
			}else if (intent.getAction().equals("LOCAL_ALL_DELETE")) {
				myAlbumAdapter.deleteMoreFile("all",intent.getStringExtra("date"),"");
				myAlbumAdapter.notifyDataSetChanged();
			}
			if (getDataCount() < 1)
			{
				mNoLocalVideoRelativeLayout.setVisibility(View.VISIBLE);
			}
			else
			{
				mNoLocalVideoRelativeLayout.setVisibility(View.GONE);
			}
		}
	};
}
