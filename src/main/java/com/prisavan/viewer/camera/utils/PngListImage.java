/*
 * Fetches a recorded JPEG frame from a camera through the Media service, stores it as a PNG cache
 * file named by the given URL, and opens it in an image viewer. requestPngFile checks the cache
 * first: a hit starts the viewer at once, and a miss sends message 3000 to the handler and records
 * the request id against the URL. onRecvJpeg moves to the Activity's UI thread, decodes the bytes,
 * writes the file, sends 3001 and starts the viewer. setHandler must be called before any request
 * that misses.
 */
package com.prisavan.viewer.camera.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.taltavik.rvs.viewer.Media;
import com.taltavik.rvs.viewer.Viewer;
import com.taltavik.rvs.viewer.callback.RecvJpegListener;
import com.taltavik.rvs.viewer.constant.RvsRecordType;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

public class PngListImage implements RecvJpegListener {

	// 创建cache文件夹对象
	private File cacheDir;
	private Context context;
	private static PngListImage instance;
	private Media media;
	private Handler handler;
	/**
	 * Maps each pending request id to its URL; an entry is removed once its reply arrives,
	 * whatever the data.
	 */
	private Map<Long, String> requestUrls = new HashMap<Long, String>();

	public PngListImage(Context activity) {
		this.context = activity;
		media = Viewer.getViewer().getMedia();
		cacheDir = FileUtil.createFile(ConfigSetting.local_png_url);
	}

	public static PngListImage getInstance(Context activity) {
		if (instance == null) {
			instance = new PngListImage(activity);
		}
		return instance;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void requestPngFile(String url, String cid, RvsRecordType recordType) {
		if (url != null) {
			if (!getPngFromFile(url)) {
				handler.sendEmptyMessage(3000);
				// cid must be decimal digits, or Long.valueOf throws NumberFormatException.
				long reqId = media.requestJpegFileEx(Long.valueOf(cid), url,
						recordType, this);
				requestUrls.put(reqId, url);
			}
		}

	}

	private void setPngToFile(String url, Bitmap bitmap) {
		if (SDCarkUtil.getInstance().hasSDCard()) {
			try {
				// The URL doubles as the file name under cacheDir.
				File file = new File(cacheDir, url);
				file.createNewFile();
				FileOutputStream fos = new FileOutputStream(file);
				// PNG is lossless, so the quality value 100 has no effect.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.flush();
				if (fos != null) {
					fos.close();
				}
				handler.sendEmptyMessage(3001);
				FileUtil.refreshContent(context, cacheDir+"/"+url);
				Intent it = new Intent(Intent.ACTION_VIEW);
				Uri uri = Uri.parse("file:///" + cacheDir + "/" + url);
				it.setDataAndType(uri, "image/*");
				context.startActivity(it);
			} catch (Exception e) {

			}
		}
	}

	private boolean getPngFromFile(String url) {
		if (SDCarkUtil.getInstance().hasSDCard()&&url != null) {
			try {
				if(FileUtil.isFileExist(cacheDir+"/"+url)){
					Intent it = new Intent(Intent.ACTION_VIEW);
					Uri uri = Uri.parse("file:///" + cacheDir + "/" + url);
					it.setDataAndType(uri, "image/*");
					context.startActivity(it);
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {

			}
		}
		return false;
	}

	@Override
	public void onRecvJpeg(final long requestId, final byte[] data) {
		Log.e("PngListImage", "onRecvJpeg");
		((Activity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String url = requestUrls.get(requestId);
				if (url != null) {
					if (data != null) {
						if (data.length > 0) {
							Bitmap bm = BitmapFactory.decodeByteArray(data, 0,
									data.length);
							if (bm != null) {
								setPngToFile(url, bm);
							}

						}

					}
				}
				requestUrls.remove(requestId);
			}
		});

	}
}
