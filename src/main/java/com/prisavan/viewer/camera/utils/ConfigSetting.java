/*
 * Mutable static fields read across the app; the folder values are paths relative to external
 * storage, as FileUtil.createFile resolves them.
 */
package com.prisavan.viewer.camera.utils;

/**
 * Settings the splash screen fills at start: the store link, the folders under external storage
 * and the manifest's APP_TYPE and USER_SYSTEM. CommUtil.saveConfig/getConfig keep them over a
 * process restart.
 */
public class ConfigSetting {
	public static String market_url = "";
	public static String local_video_url = "prisavan_viewer/video";
	public static String local_icon_url = "prisavan_viewer/icon";
	public static String local_apk_url = "prisavan_viewer/downLoad";
	public static String local_cidicon_url = "prisavan_viewer/cidIcon";
	public static String local_png_url = "prisavan_viewer/png";
	/**
	 * Zero until set, and it stays the default that getConfig falls back on when nothing is saved.
	 */
	public static int app_type = 0;
	public static int user_system = 0;
}
