/*
 * One method reports whether a camera is present, the other the state of its information; both are
 * keyed by camera CID.
 */
package com.taltavik.rvs.viewer.callback;

import com.taltavik.rvs.viewer.constant.StreamerConfigState;
import com.taltavik.rvs.viewer.constant.StreamerPresenceState;

/**
 * Presence and information state of the connected cameras.
 */
public interface StreamerStateListener {
	void onStreamerPresenceState(long streamerCID, StreamerPresenceState state);
	void onStreamerConfigState(long streamerCID, StreamerConfigState state);
}
