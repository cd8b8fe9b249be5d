/*
 * Finds two download directories, a "prisavan" folder under primary external storage and one under
 * a fixed second card path, creates them on first use, and reports free space on each. Both space
 * readers call init first; init does its work once per process even if creating a directory fails.
 * It may switch innerpath to another fixed path or set it to null, and readSecondSdCard treats
 * null as no second card.
 */
package com.download;

import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.File;

/**
 * 系统文件类,记录系统中文件相关信息
 */
public class SystemUtil {

	/**
	 * 下载路径
	 */
	private static final String downloadPath = "prisavan";
	/**
	 * 路径
	 */
	private static final String externalPath = Environment
			.getExternalStorageDirectory().getPath();//sdcard路径
	/**
	 * Computed once at class load from the external storage directory.
	 */
	public static final String sdcardpath = externalPath + File.separator
			+ downloadPath;
	
	/**
	 * Not final because init may rewrite or clear it.
	 */
	public static  String innerpath =    "/storage/sdcard1"+File.separator+downloadPath;//外置sdcard路径(或者内置)
	/**
	 * 是否初始化
	 */
	private static boolean isInit = false;
	/**
	 * 日志标签
	 */
	 private static String TAG = SystemUtil.class.getSimpleName();
	
	/**
	 * 网络版本
	 */
	private static final String sdkversion = "1.0";

	public static String getNetworkVersion() {
		return sdkversion;
	}

	
	/**
	 * sdcard初始化
	 */
	private static void init() {
		if (!isInit) {
			// Set before the work, so a failed directory creation is not retried on later calls.
			isInit = true;

			boolean issucess = false;
			String state = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(state)) {
				//创建路径
				ToolUtils.makeSupDir(sdcardpath);
				File sdcardDir = new File(sdcardpath);
				if (sdcardDir != null && !sdcardDir.exists()) {
					issucess = sdcardDir.mkdir();
					Log.d(TAG,"sdcardpath issucess="+issucess);
				}
			}
			
			// When primary storage is itself /storage/sdcard1 the second path would duplicate it,
			// so the sdcard0 path is used instead.
			if(sdcardpath.equalsIgnoreCase(innerpath)){
				innerpath =    "/storage/sdcard0"+File.separator+downloadPath;
			}
			
			ToolUtils.makeSupDir(innerpath);
			File innerDir = new File(innerpath);
			if (innerDir != null && !innerDir.exists()) {
				issucess = innerDir.mkdir();
				if(!issucess){
					// Cleared only when the folder was missing and could not be made; an existing
					// folder is kept.
					innerpath = null;
				}
				Log.d(TAG,"sdcardpath issucess="+issucess);
			}

		}

	}
	

	/**
	 * 读取sdcard大小
	 * @return
	 */
	public static long readSDCard() // 读取SD卡存储空间
	{
		long Total = 0;
		init();
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			File sdcardDir = Environment.getExternalStorageDirectory();
			StatFs sf = new StatFs(sdcardDir.getPath());
			long blockSize = sf.getBlockSize();
			long blockCount = sf.getBlockCount();
			long availCount = sf.getAvailableBlocks();
			// Returns free space, not capacity: 1000 available blocks of 4096 bytes gives 4096000
			// bytes.
			Total = (availCount * blockSize);
			Log.d("", "block大小:" + blockSize + ",block数目:" + blockCount
					+ ",总大小:" + blockSize * blockCount / 1024 + "KB");
			Log.d("", "可用的block数目：:" + availCount + ",剩余空间:" + availCount
					* blockSize / 1024 + "KB");

		}
		return Total;
	}

	public static long readSecondSdCard() {
		long Total = 0;
		init();
		if(innerpath == null){
			return Total;
		}
		File path = new File(innerpath);
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		long block = stat.getBlockCount();
		// Measured on the filesystem holding innerpath, not on primary storage.
		Total = (availableBlocks * blockSize);
		Log.d("", "block大小:" + blockSize + ",block数目:" + block
				+ ",总大小:" + blockSize * block / 1024 + "KB");
		Log.d("", "可用的block数目：:" + availableBlocks + ",可用大小:" + availableBlocks
				* blockSize / 1024 + "KB");
		return Total;
	}
	

}
