/*
 * Lazily created singleton whose native setters report this viewer's language, OS version, push
 * token and app version to the relay, and whose getCid reads back the viewer's CID.
 */
package com.taltavik.rvs.jni;

/**
 * What this viewer tells the relay about itself, and the CID the relay gave it.
 */
public class NativeDeviceInfo {
	private static NativeDeviceInfo instance;

	private NativeDeviceInfo() {
	}

	public static NativeDeviceInfo getInstance() {
		if (instance == null) {
			instance = new NativeDeviceInfo();
		}
		return instance;
	}

	/**
	 * @return the viewer's CID in decimal digits, or null before the relay gave one
	 */
	public native String getCid();
	public native int setLanguage(String language);
	public native int setOsVersion(String osVersion);
	public native int setPushToken(String pushToken);
	public native int setVersion(String appVersion);
}
