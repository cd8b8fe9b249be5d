/*
 * Media implements it itself and forwards each JPEG to the listener stored for its id.
 */
package com.taltavik.rvs.viewer.callback;

/**
 * A requested JPEG; requestId is the value the request returned.
 */
public interface RecvJpegListener {
	void onRecvJpeg(long requestId, byte[] data);
}
