/*
 * Immutable holder of one stream index within a camera's stream list.
 */
package com.taltavik.rvs.viewer.bean;

/**
 * One stream of a camera.
 */
public class RvsStreamInfo {
	private int streamIndex;

	public RvsStreamInfo(int streamIndex) {
		this.streamIndex = streamIndex;
	}

	public int getStreamIndex() {
		return streamIndex;
	}
}
