/*
 * Media passes true only when the message's status field is 0.
 */
package com.taltavik.rvs.viewer.callback;

/**
 * Result of removing recordings from a camera.
 */
public interface RecordFileDeleteListener {
	void onFileDeleteStatus(long requestId, boolean status);
}
