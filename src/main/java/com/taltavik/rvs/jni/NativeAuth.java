/*
 * Wraps native relay login and camera registration. Native methods set the credentials, start and
 * stop the service, and add or remove cameras. Native code calls back into onLanSearchResult,
 * which converts the raw OS type and forwards each find to the one registered listener.
 */
package com.taltavik.rvs.jni;

import com.taltavik.rvs.viewer.callback.LanSearchCallback;
import com.taltavik.rvs.viewer.constant.RvsOSType;

/**
 * Relay login and the cameras this viewer connects to. Results arrive as messages of pid 15; LAN
 * search results come through the callback below.
 */
public class NativeAuth {
	private LanSearchCallback lanSearchCallback;

	/**
	 * The single callback receives every camera a LAN search finds; a later call replaces it.
	 */
	public void setLanSearchResultCallback(LanSearchCallback lanSearchCallback) {
		this.lanSearchCallback = lanSearchCallback;
	}

	/**
	 * Native code calls this private method for each camera found on the LAN.
	 */
	private void onLanSearchResult(long streamerCID, String name, int osType) {
		// With no listener set, finds are dropped; nothing is kept for a listener set later.
		if (lanSearchCallback != null) {
			lanSearchCallback.onLanSearchStreamer(streamerCID, name, RvsOSType.valueOfInt(osType));
		}
	}

	public native int setAuthInfo(String companyId, String companyKey, String appId, String license, String symbol);
	public native int init();
	public native int destroy();
	public native int start();
	public native int stop();

	public native int setAvsCid(long streamerCID, String userName, String password);
	public native int delAvsCid(long streamerCID);

	public native int startLansearch();
	public native boolean checkSameLanNetWork(long streamerCID);
	public native int setCloudBegin(long streamerCID);
	public native int setLoacalIp(String ip);
}
