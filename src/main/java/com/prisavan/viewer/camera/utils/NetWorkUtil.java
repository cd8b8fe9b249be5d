/*
 * Both checks ask the ConnectivityManager system service and count a network only when it is
 * connected, not just present.
 */
package com.prisavan.viewer.camera.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The phone's network state.
 */
public class NetWorkUtil {
	/**
	 * @return ConnectivityManager.TYPE_MOBILE (0) or TYPE_WIFI (1) for the active network, -1 when
	 *         there is none
	 */
	public static int getNetType(Context context) {
		NetworkInfo info = manager(context).getActiveNetworkInfo();
		// A network that is only connecting, or no network at all, gives -1.
		return info != null && info.isConnected() ? info.getType() : -1;
	}

	/**
	 * @return the number of connected networks; 0 means offline
	 */
	public static int netWorkIsAvailable(Context context) {
		int count = 0;
		NetworkInfo[] infos = manager(context).getAllNetworkInfo();
		if (infos != null) {
			for (NetworkInfo info : infos) {
				if (info != null && info.isConnected()) {
					// Wi-Fi and mobile data both connected would give 2.
					count++;
				}
			}
		}
		return count;
	}

	private static ConnectivityManager manager(Context context) {
		return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}
}
