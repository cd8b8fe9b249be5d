/*
 * Gives absolute paths of the app's private internal files and cache folders, which need no
 * storage permission.
 */
package com.prisavan.viewer.camera.utils;

import android.content.Context;

/**
 * Where the camera SDK keeps its configuration and cache.
 */
public class AppUtil {
	public static String getConfigPath(Context context) {
		return context.getFilesDir().getAbsolutePath();
	}

	public static String getCachePath(Context context) {
		return context.getCacheDir().getAbsolutePath();
	}
}
