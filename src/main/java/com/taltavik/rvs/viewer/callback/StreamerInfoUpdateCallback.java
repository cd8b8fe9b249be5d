/*
 * StreamerInfoMgr calls it with the CID and type from each pid 15 update message.
 */
package com.taltavik.rvs.viewer.callback;

import com.taltavik.rvs.viewer.constant.StreamerInfoType;

/**
 * Told which part of a camera's information changed.
 */
public interface StreamerInfoUpdateCallback {
	void onStreamerInfoUpdate(long streamerCID, StreamerInfoType infoType);
}
