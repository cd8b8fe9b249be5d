/*
 * NativeCommand holds one such callback and calls it for every camera.
 */
package com.taltavik.rvs.viewer.callback;

/**
 * Custom data a camera sends back.
 */
public interface CustomDataRecvCallback {
	void onReceiveCustomData(long streamerCID, byte[] data);
}
