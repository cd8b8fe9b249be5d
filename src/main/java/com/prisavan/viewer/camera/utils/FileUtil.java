/*
 * Resolves folder names against the external storage root, creates them, checks paths and asks the
 * media scanner to index new files.
 */
package com.prisavan.viewer.camera.utils;

import java.io.File;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.download.ToolUtils;

/**
 * The app's folders under external storage.
 */
public class FileUtil {
	public static boolean checkSDCard() {
		return ToolUtils.isSDcardExist();
	}

	/**
	 * @return the folder dir under external storage, made when missing
	 */
	public static File createFile(String dir) {
		File file = new File(Environment.getExternalStorageDirectory(), dir);
		// Does nothing when the folder is already there, so repeated calls are harmless.
		file.mkdirs();
		return file;
	}

	public static boolean isFileExist(String path) {
		// A relative path is resolved against the process's working directory, not external
		// storage.
		return new File(path).exists();
	}

	/**
	 * Tells the media scanner about a new file, so the gallery shows it.
	 */
	public static void refreshContent(Context context, String path) {
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
	}
}
