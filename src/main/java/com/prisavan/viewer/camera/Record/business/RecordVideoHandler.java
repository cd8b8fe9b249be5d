/*
 * Wraps the viewer library's command and media objects to list one camera's record directory, list
 * its files page by page and delete files. Before each request it registers itself as the library
 * callback. It turns each result into a Message for the caller's Handler: 1 for directory entries,
 * -1 for a directory request that could not be sent, 0 for a converted file page, and 2000 or 2001
 * for a delete's success or failure.
 */
package com.prisavan.viewer.camera.Record.business;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.prisavan.viewer.camera.Record.jsonBean.AvsVideoBean;
import com.taltavik.rvs.viewer.Command;
import com.taltavik.rvs.viewer.Media;
import com.taltavik.rvs.viewer.Viewer;
import com.taltavik.rvs.viewer.bean.RecordFileInfo;
import com.taltavik.rvs.viewer.callback.RecordFileDeleteListener;
import com.taltavik.rvs.viewer.callback.RecordFileListCallback;
import com.taltavik.rvs.viewer.callback.RequestRecordDirectoryCallback;
import com.taltavik.rvs.viewer.constant.RvsRecordType;

import java.util.ArrayList;
import java.util.List;

public class RecordVideoHandler implements RequestRecordDirectoryCallback,
		RecordFileListCallback, RecordFileDeleteListener {
	private static final String TAG = "RecordVideoHandler";
	private Handler handler = null;
	/**
	 * Id of the latest directory request; replies to any other id are ignored.
	 */
	private long dirRequestID;

	private String cid;

	private Command command;
	private Media media;

	/**
	 * 获取镜头录像日期信息服务类
	 * 
	 * @param handler
	 *            主线程handler
	 */
	public RecordVideoHandler(Handler handler, String cid, RvsRecordType type) {
		this.cid = cid;
		this.handler = handler;
		command = Viewer.getViewer().getCommand();
		media = Viewer.getViewer().getMedia();
	}

	/**
	 * 请求镜头录像日期目录，失败时发送消息 -1
	 */
	public void queryRecordVideoDayInfo(long streamerCID, int camId,
			int pageIndex, int countPerPage, RvsRecordType recordType) {
		// The callback is set before every request, so replies go to the instance that made the
		// request.
		command.setRecordDirectoryCallback(this);

		dirRequestID = command.requestRecordDirectory(streamerCID, camId,
				pageIndex, countPerPage, recordType);
		// The library returns -1 when it could not issue the request; no reply will follow, so the
		// caller is told at once.
		if (dirRequestID == -1) {
			Log.e(TAG, "dirRequestID:" + dirRequestID);
			handler.sendEmptyMessage(-1);
		}
	}

	public void requestStreamerRecordFiles(long streamerCID, int camIndex,
			int pageIndex, int countPerPage, String beginTime, String endTime,
			RvsRecordType recordType) {
		// This instance is registered as both the file-list callback and the delete listener,
		// which onFileDeleteStatus depends on.
		media.setRecordFilesCallback(this, this);
		Log.i(TAG, "#######################  streamerCID:" + streamerCID
				+ ",camIndex:" + camIndex + ",pageIndex:" + pageIndex
				+ ",countPerPage:" + countPerPage + ",beginTime:" + beginTime
				+ ",endTime" + endTime + ",recordType:" + recordType);
		media.requestStreamerRecordFiles(streamerCID, camIndex, pageIndex,
				countPerPage, beginTime, endTime, recordType);
	}

	/**
	 * 收到录像日期目录后以消息 1 通知主线程
	 */
	@Override
	public void onReceiveRecordDirectory(long requestID, int curCount,
			int totalCount, String[] info) {
		// A reply to an earlier directory request that does not match the saved id is dropped.
		if (requestID == dirRequestID) {
			Message msg = Message.obtain();
			msg.obj = info;
			msg.what = 1;

			handler.sendMessage(msg);
		}
	}

	public void deleteVideo(String deleteFilename, String beginTime,
			String endTime, RvsRecordType recordType) {
		// "all" selects deletion by time range for camera index 0; any other value is treated as
		// one file name.
		if (deleteFilename.equals("all")) {
			Log.i(TAG, "####################### delete all, beginTime:"
					+ beginTime + ",endTime" + endTime + ",recordType:"
					+ recordType);
			media.removeRecordFilesByTime(Long.valueOf(cid), 0, beginTime,
					endTime, recordType);
		} else {
			media.removeRecordFileByName(Long.valueOf(cid), deleteFilename,
					recordType);
		}
	}

	@Override
	public void onFileDeleteStatus(long requestID, boolean status) {
		Log.i(TAG, "#######################  status:" + status);
		if (status) {
			handler.sendEmptyMessage(2000);
		} else {
			handler.sendEmptyMessage(2001);
		}
	}

	/**
	 * 文件类型：loop 为 0，touch 为 1，parking 为 2，其他为 -1
	 */
	@Override
	public void onRecordFileList(long requestID, int totalCount,
			int currentCount, RecordFileInfo[] recordFiles) {

		// A null array or null entries produce a shorter or empty list, and message 0 is still
		// sent. The activity reads that as no data, not as an error.
		List<AvsVideoBean> videoList = new ArrayList<AvsVideoBean>();
		if (recordFiles != null) {
			for (RecordFileInfo bean : recordFiles) {
				if (bean != null) {
					AvsVideoBean avsVideoBean = new AvsVideoBean();
					avsVideoBean.setFilename(bean.getFileName());
					avsVideoBean.setFilesize(bean.getFileSize());
					avsVideoBean.setProfileimageaddr(bean.getIconName());
					avsVideoBean.setCreatetime(bean.getCreateTime());
					avsVideoBean.setTimerange(bean.getFileDuration());

					int type = getFileType(bean.getFileName());
					// The chain keeps the type as computed: 0 for loop, 1 for touch, 2 for
					// parking, -1 for anything else.
					if (type == 0) {
						avsVideoBean.setFiletype(0);// 通用视频
					} else if (type == 1) {
						avsVideoBean.setFiletype(1);// 锁像视频
					} else if (type == 2) {
						avsVideoBean.setFiletype(2);// 停车照片
					} else {
						avsVideoBean.setFiletype(-1);
					}
					videoList.add(avsVideoBean);
				}
			}
		}

		Message msg = Message.obtain();
		msg.obj = videoList;
		msg.what = 0;
		handler.sendMessage(msg);
	}

	private int getFileType(String filename) {
		// The type is the third underscore-separated token: "a_b_parking_c" gives "parking", which
		// maps to 2. A name with fewer than three tokens has no index 2, and the lookup throws.
		String[] info = filename.split("_");
		int fileType = 2;

		if (info[2].equals("loop")) {
			fileType = 0;
		} else if (info[2].equals("touch")) {
			fileType = 1;
		} else if (info[2].equals("parking")) {
			fileType = 2;
		} else {
			fileType = -1;
		}

		return fileType;
	}
}
