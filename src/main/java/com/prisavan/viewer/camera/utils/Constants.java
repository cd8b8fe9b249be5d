/*
 * Process-wide mutable statics with no locking, shared by the screens and reset to these defaults
 * whenever the process starts again, since nothing here saves them.
 */
package com.prisavan.viewer.camera.utils;

import java.util.ArrayList;
import java.util.List;

import com.taltavik.rvs.viewer.constant.RvsRecordType;

/**
 * App-wide values: the server bases (MainApplication fills them), the camera being opened, the
 * cameras with pending push events, the cloud storage keys and the two kinds of recordings.
 */
public class Constants {
	/**
	 * Null until set, so anything building urls from them has to wait for that.
	 */
	public static String userAuthenticationIP;
	public static String findServerIP;
	public static String illegalReportServerIP;

	/** The CID of the camera being opened; "1000" when none. */
	public static String connectCid = "1000";
	public static boolean setToken = false;
	public static List<String> pushList = new ArrayList<String>();

	public static final String MY_ACCESS_KEY_ID = "YOUR_ACCESS_KEY_ID";
	public static final String MY_SECRET_KEY = "YOUR_SECRET_KEY";

	/** Normal (loop) recordings. */
	public static final RvsRecordType UNLOCK = RvsRecordType.UNLOCK;
	/** Locked (collision) recordings. */
	public static final RvsRecordType LOCK = RvsRecordType.LOCK;
}
