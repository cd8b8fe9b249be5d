/*
 * Loads cached thumbnail images into ImageView widgets. Cache files are named after the decimal
 * hash code of their URL; setHashMap indexes them by file name, and DisplayImage decodes a file
 * directly when it finds a hit. On a miss the request goes onto a shared stack guarded by its own
 * monitor, and a pool of lower-priority worker threads waits on that monitor, pops the newest
 * request and posts a BitmapDisplayer to the view's Activity UI thread. A view's tag must equal
 * the URL for any image to be set. getInstance keeps one instance, and stopThread and
 * restartThread interrupt and rebuild the workers.
 */
package com.prisavan.viewer.camera.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.widget.ImageView;

import com.prisavan.viewer.camera.monitor.R;
import com.prisavan.viewer.camera.viewtools.BitmapCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

public class ImageLoader {

	/**
	 * Request type codes for PhotoToLoad.type; in this class only TYPE_COMM, the default, and
	 * TYPE_AVATAR_SMALL are tested, and the latter blocks display while no bitmap is present.
	 */
	public static final int TYPE_COMM = 0;
	public static final int TYPE_EVENTLIST = 1;
	public static final int TYPE_AVATAR = 2;
	public static final int TYPE_EVENT_SMALL_OR_BIG = 3;
	public static final int TYPE_AVATAR_SMALL = 4;

	/**
	 * Clears the map at once but refills it on a new thread, so DisplayImage calls made just after
	 * see misses and queue work until the listing is stored; nothing is added if the cache
	 * directory is absent.
	 */
	public void setHashMap() {
		files.clear();
		new Thread() {
			@Override
			public void run() {
				if (cacheDir.exists()) {
					fileList = cacheDir.listFiles();
					if (fileList.length > 0) {
						for (int i = 0; i < fileList.length; i++) {
							files.put(fileList[i].getName(), fileList[i]);
						}
					}
				}
			}
		}.start();
	}

	/**
	 * Worker count; it is static, so the constructor's argument replaces it for stopThread and
	 * restartThread, and getInstance passes it back in (3 unless changed).
	 */
	private static int threadNums = 3;
	private static ImageLoader imageLoader = null;
	// 创建cache文件夹对象
	private File cacheDir;
	private Context context;
	private List<PhotosLoader> threadPool = new ArrayList<PhotosLoader>();
	private File[] fileList;
	/**
	 * Shared by every decode here; with inJustDecodeBounds false each call builds a full bitmap.
	 */
	private final BitmapFactory.Options options = new BitmapFactory.Options();

	/**
	 * Workers start before cacheDir is set, which they never read since they only touch the queue;
	 * priority one below normal keeps them under the UI thread.
	 */
	public ImageLoader(int threadNums, Context activity) {
		options.inJustDecodeBounds = false;
		this.threadNums = threadNums;
		for (int i = 0; i < threadNums; i++) {
			PhotosLoader loader = new PhotosLoader();
			threadPool.add(loader);
			loader.setPriority(Thread.NORM_PRIORITY - 1);
			loader.start();
		}
		cacheDir = FileUtil.createFile(ConfigSetting.local_icon_url);
		this.context = activity;
	}

	/**
	 * Lazily creates one instance without synchronization; the context from the first call is kept
	 * for all later calls.
	 */
	public static ImageLoader getInstance(Context activity) {
		if (imageLoader == null) {
			imageLoader = new ImageLoader(threadNums, activity);
		}
		return imageLoader;
	}

	// 建立HashMap对象,用来存放文件
	private HashMap<String, File> files = new HashMap<String, File>();
	PhotosQueue photosQueue = new PhotosQueue();

	public void DisplayImage(String url, ImageView imageView, String avscid) {
		DisplayImage(url, imageView, false,avscid);

	}

	// 对外界开放的回调接口
	public interface ImageCallback {
		public void imageLoaded(Bitmap imageBitmap, String avscid);
	}

	public void DisplayImage(String url, ImageView imageView,
			boolean showLoading, String avscid) {// 这里适用于加载本地图片，参数为Url，和imageview控件，不需要下载监听接口
		if (url != null) {
			// The key is the URL hash as decimal text, e.g. "a" hashes to 97 and looks up "97",
			// matching the file names setHashMap read from disk.
			String filename = String.valueOf(url.hashCode());
			File f = files.get(filename);
			if (f != null) {
				Bitmap bm = null;
				try {
					// A hit is decoded synchronously on the calling thread.
					bm = BitmapFactory.decodeStream(new FileInputStream(f),
							null, options);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				// The image is set only while the tag still equals this URL, so a view reused for
				// another item keeps its image, and a view with no tag never gets one.
				if (bm != null && imageView.getTag() != null
						&& (imageView.getTag().equals(url))) {
					imageView.setImageBitmap(bm);
				}
			} else {
				// 本地缓存中找不到图片，加入加载队列并先显示默认图片
				queuePhoto(url, imageView, avscid);
			}
		}
	}

	/**
	 * 在UI线程中给imageview控件设置图片的Runnable
	 * */
	class BitmapDisplayer implements Runnable {
		Bitmap bitmap;
		ImageView imageView;
		View loadView;

		public BitmapDisplayer(Bitmap bitmap, ImageView imageView) {
			this.bitmap = bitmap;
			this.imageView = imageView;
		}

		public BitmapDisplayer(Bitmap bitmap, ImageView imageView, View loadview) {
			this.bitmap = bitmap;
			this.imageView = imageView;
			this.loadView = loadview;
		}

		/**
		 * A null bitmap clears the view; the optional loading view is hidden in either case.
		 */
		public void run() {
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			} else {
				imageView.setImageBitmap(null);
			}
			if (loadView != null) {
				loadView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Reads the hash-named file in cacheDir directly rather than through the map, so it works
	 * before setHashMap finishes; the result is null for a null URL or a file that cannot be
	 * decoded.
	 */
	public Bitmap loadImage(final String imageUrl, final ImageCallback callback) {
		// 开始加载图片
		if (imageUrl == null) {
			return null;
		} else {
			String filename = String.valueOf(imageUrl.hashCode());
			File f = new File(cacheDir, filename);
			Bitmap bitmap = decodeFile(f);
			return bitmap;
		}
	}

	/**
	 * Decodes on the calling thread; if the file cannot be opened the bitmap stays null and the
	 * view is cleared.
	 */
	public void loadImageFromPngToImageView(ImageView imageview, File file) {
		// 开始加载图片
		if (imageview != null && file != null) {
			Bitmap bitmap = null;
			try {
				bitmap = BitmapFactory.decodeStream(new FileInputStream(file),
						null, options);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			imageview.setImageBitmap(bitmap);
		}
	}

	private void queuePhoto(String url, ImageView imageView, String avscid) {
		// Drops earlier requests for this view so only its latest URL stays queued.
		synchronized (photosQueue.photosToLoad) {
			// 删除队列里面和当前的imageView对象相同的bitmap，因为有可能次imageview会加载其它的bitmap
			photosQueue.Clean(imageView);
		}

		PhotoToLoad photoToLoad = new PhotoToLoad(url, imageView, avscid);
		// 将图片设置为默认的任务列表图片
		imageView.setImageBitmap(BitmapCache.getInstance().getBitmap(
				R.drawable.athome_camera_list_cell_icon, this.context));
		synchronized (photosQueue.photosToLoad) {
			// notifyAll wakes every waiting worker; those that find the stack already emptied
			// re-check and loop.
			photosQueue.photosToLoad.push(photoToLoad);
			photosQueue.photosToLoad.notifyAll();
		}

	}

	/**
	 * Copies the largest square anchored at the bottom-right corner through a rounded mask into a
	 * transparent bitmap of the original size; e.g. 200x100 gives w=100, x=100 and rect
	 * (100,0,200,100).
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final Paint paint = new Paint();
		int x = 0;
		int y = 0;
		int w = 0;
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		if (width <= height) {
			w = width;
			y = height - w;
		} else {
			w = height;
			x = width - w;
		}
		final Rect rect = new Rect(x, y, x + w, y + w);

		final RectF rectF = new RectF(rect);

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		// The radius is w times sqrt(2) over 2: w=100 gives sqrt(20000)/2, about 70.7, truncated
		// to 70, which is more than half the side.
		int roundPx = (int) (Math.sqrt(w * w * 2.0) / 2);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		// SRC_IN keeps bitmap pixels only where the mask was drawn; everything else stays
		// transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);

		return output;
	}

	// 包含要解析图片的对象,which resource to be decoded
	public class PhotoToLoad {
		public String url;
		/**
		 * 使用的默认类型
		 */
		public int type = ImageLoader.TYPE_COMM;
		public ImageView imageView;

		public int inSampleSize;
		public String avscid;
		public View loadView;

		public PhotoToLoad(String url, ImageView imageView, String avscid) {
			this.url = url;
			this.imageView = imageView;
			this.avscid = avscid;
		}
	}

	/**
	 * 传入一个文件,返回相应的Bitmap
	 * 
	 * @param f
	 */
	private Bitmap decodeFile(File f) {
		/**
		 * 加载
		 */
		String path = f.getAbsolutePath();
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		return bitmap;
	}

	// 线程类
	class PhotosLoader extends Thread {
		public void run() {
			try {
				while (true) {
					// 如果队列里面没有图片，将线程挂起
					synchronized (photosQueue.photosToLoad) {
						if (photosQueue.photosToLoad.size() == 0) {
							// The wait is guarded by if, not while, so a worker can wake to an
							// empty stack; the checks below handle that.
							photosQueue.photosToLoad.wait();
						}
					}
					// 如果有图片，取出任务并在UI线程中显示
					if (photosQueue.photosToLoad.size() != 0) {

						PhotoToLoad photoToLoad;
						Bitmap bmp = null;
						synchronized (photosQueue.photosToLoad) {
							// Re-checked under the lock because another worker may have taken the
							// last item after this one's unlocked size check.
							if (photosQueue.isEmpty()) {
								continue;
							}
							// pop returns the most recently pushed request, so the newest requests
							// are served first.
							photoToLoad = photosQueue.photosToLoad.pop();
						}

						Object tag = photoToLoad.imageView.getTag();
						// Display goes ahead only while the view's tag is still this request's
						// URL, and for TYPE_AVATAR_SMALL only with a bitmap.
						if ((bmp != null || photoToLoad.type != TYPE_AVATAR_SMALL)
								&& tag != null && (tag instanceof String)
								&& ((String) tag).equals(photoToLoad.url)) {
							BitmapDisplayer displayer = new BitmapDisplayer(bmp,
									photoToLoad.imageView, photoToLoad.loadView);
							// Views may only be changed on the UI thread; a context that is not an
							// Activity would throw ClassCastException here.
							Activity activity = (Activity) photoToLoad.imageView
									.getContext();
							activity.runOnUiThread(displayer);
						}

					}
					// Thread.interrupted clears the flag as it tests it; an interrupt during wait
					// instead throws and ends the loop through the catch.
					if (Thread.interrupted())
						break;
				}
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * 队列用来存放需要加载的图片，由线程依次处理
	 */
	public class PhotosQueue {
		public Stack<PhotoToLoad> photosToLoad = new Stack<PhotoToLoad>();

		// 删除原来和imageView对象相同的
		public void Clean(ImageView imageView) {
			// j advances only when nothing is removed, because a removal shifts the next element
			// into slot j.
			for (int j = 0; j < photosToLoad.size();) {
				if (photosToLoad.get(j).imageView == imageView) {
					photosToLoad.remove(j);
				} else {
					++j;
				}
			}
		}

		public boolean isEmpty() {
			return photosToLoad.isEmpty();
		}
	}

	public void stopThread() {
		// Interrupts the first threadNums workers but leaves them in the pool list for
		// restartThread.
		for (int i = 0; i < threadNums; i++) {
			threadPool.get(i).interrupt();
		}
	}

	public void restartThread() {

		int size = threadPool.size();

		for (int i = 0; i < size; i++) {
			// isInterrupted leaves the flag untouched, so already-interrupted threads are skipped
			// and live ones are signalled before the list is dropped.
			if (!threadPool.get(i).isInterrupted()) {
				threadPool.get(i).interrupt();
			}
		}

		threadPool.clear();
		// New workers share the same queue, so requests still pending survive the restart.
		for (int i = 0; i < threadNums; i++) {
			PhotosLoader loader = new PhotosLoader();
			loader.setPriority(Thread.NORM_PRIORITY - 1);
			threadPool.add(loader);
			loader.start();
		}
	}
}
