/*
 * Media calls it with the handle and state from each MSG_STREAM_STATE message it receives.
 */
package com.taltavik.rvs.viewer.callback;

import com.taltavik.rvs.viewer.constant.MediaStreamState;

/**
 * State changes of the media streams.
 */
public interface MediaStreamStateCallback {
	void onMediaStreamState(long streamHandle, MediaStreamState state);
}
