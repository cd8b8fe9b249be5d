/*
 * Serves a thumbnail from its cache file in the icon folder when that file decodes; otherwise it
 * asks the camera through the SDK's Media and keeps the view and file under the request id.
 * onRecvJpeg takes the request back, saves the bytes and posts the bitmap to the main thread. Both
 * threads touch requests, so every access locks the instance.
 */
package com.prisavan.viewer.camera.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.taltavik.rvs.viewer.Media;
import com.taltavik.rvs.viewer.Viewer;
import com.taltavik.rvs.viewer.callback.RecvJpegListener;
import com.taltavik.rvs.viewer.constant.RvsRecordType;

/**
 * Thumbnails of a camera's recordings: fetched from the camera once, kept as files, and shown in
 * the ImageView that asked for them while its tag still names that thumbnail.
 */
public class VideoListImage implements RecvJpegListener {
	private static VideoListImage instance;
	private Media media;
	private File cacheDir;
	private Handler mainHandler = new Handler(Looper.getMainLooper());
	/** Request id to the view and the cache file it is for. */
	private Map<Long, Object[]> requests = new HashMap<Long, Object[]>();

	private VideoListImage(Context context) {
		media = Viewer.getViewer().getMedia();
		// The folder is fixed at the first getInstance, so ConfigSetting.local_icon_url must be
		// set before then; later changes are ignored.
		cacheDir = FileUtil.createFile(ConfigSetting.local_icon_url);
	}

	public static VideoListImage getInstance(Context context) {
		if (instance == null) {
			instance = new VideoListImage(context);
		}
		return instance;
	}

	public void requestJpeg(String jpgName, ImageView imageView, String cid, RvsRecordType recordType) {
		File file = new File(cacheDir, cid + "_" + jpgName);
		if (file.exists()) {
			Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
				return;
			}
		}
		// Long.valueOf needs a numeric cid and throws NumberFormatException otherwise.
		long reqId = media.requestJpegFileEx(Long.valueOf(cid), jpgName, recordType, this);
		synchronized (this) {
			requests.put(reqId, new Object[] { imageView, file, jpgName });
		}
	}

	@Override
	public void onRecvJpeg(long requestId, byte[] data) {
		final Object[] request;
		synchronized (this) {
			request = requests.remove(requestId);
		}
		if (request == null || data == null || data.length == 0) {
			return;
		}
		final Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		if (bitmap == null) {
			return;
		}
		try {
			FileOutputStream out = new FileOutputStream((File) request[1]);
			out.write(data);
			out.close();
		} catch (Exception e) {
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				ImageView imageView = (ImageView) request[0];
				// A recycled list view has a new tag by now, so a late image for an old row is
				// dropped; the caller must tag the view with jpgName.
				if (request[2].equals(imageView.getTag())) {
					imageView.setImageBitmap(bitmap);
				}
			}
		});
	}
}
