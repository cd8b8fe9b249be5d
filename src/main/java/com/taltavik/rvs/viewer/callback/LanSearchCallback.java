/*
 * NativeAuth calls it for each find, with the native OS type already converted to RvsOSType.
 */
package com.taltavik.rvs.viewer.callback;

import com.taltavik.rvs.viewer.constant.RvsOSType;

/**
 * One call for each camera a LAN search finds.
 */
public interface LanSearchCallback {
	void onLanSearchStreamer(long streamerCID, String name, RvsOSType osType);
}
