/*
 * Holds a camera's reported name, type, version, echo cancel flag and camera list; only the name
 * can be changed afterwards.
 */
package com.taltavik.rvs.viewer.bean;

/**
 * A camera's basic information, as the relay reports it once the camera is connected.
 */
public class StreamerInfo {
	private String deviceName;
	private int streamerType;
	private String appVersion;
	private int echoCancelFlag;
	private RvsCameraInfo[] cameraInfo;

	public StreamerInfo(String deviceName, int streamerType, String appVersion, int echoCancelFlag,
			RvsCameraInfo[] cameraInfo) {
		this.deviceName = deviceName;
		this.streamerType = streamerType;
		this.appVersion = appVersion;
		this.echoCancelFlag = echoCancelFlag;
		this.cameraInfo = cameraInfo;
	}

	public int getCamCount() {
		// A null camera list counts as zero cameras, so getCamCount gives 0 while getCameraInfo
		// still answers null.
		return cameraInfo == null ? 0 : cameraInfo.length;
	}

	public RvsCameraInfo[] getCameraInfo() {
		return cameraInfo;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		// Changes only this object, not the camera; StreamerInfoMgr.setStreamerName renames the
		// camera itself.
		this.deviceName = deviceName;
	}

	public int getStreamerType() {
		return streamerType;
	}

	public String getAppVersion() {
		return appVersion;
	}

	/**
	 * 1 when the camera cancels echo itself.
	 */
	public int getEchoCancelFlag() {
		return echoCancelFlag;
	}
}
