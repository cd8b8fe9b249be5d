/*
 * Immutable pairing of a camera index with its stream list, reached through
 * StreamerInfo.getCameraInfo.
 */
package com.taltavik.rvs.viewer.bean;

/**
 * One camera of a streamer and the streams it offers (null when it reports none).
 */
public class RvsCameraInfo {
	private int camIndex;
	private RvsStreamInfo[] cameraStreams;

	public RvsCameraInfo(int camIndex, RvsStreamInfo[] cameraStreams) {
		this.camIndex = camIndex;
		this.cameraStreams = cameraStreams;
	}

	public int getCamIndex() {
		return camIndex;
	}

	public RvsStreamInfo[] getCameraStreams() {
		return cameraStreams;
	}
}
