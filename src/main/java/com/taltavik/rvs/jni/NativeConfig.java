/*
 * Lazily created singleton over native reads and writes of each connected camera's stored
 * information, keyed by camera CID; StreamerInfoMgr forwards its queries here. The getters read
 * what the relay already holds, so they can answer null or 0 until the camera's information has
 * arrived. setStreamerName is the only call here that changes the camera.
 */
package com.taltavik.rvs.jni;

import com.taltavik.rvs.viewer.bean.RvsAlarmRecordInfo;
import com.taltavik.rvs.viewer.bean.RvsSensorInfo;
import com.taltavik.rvs.viewer.bean.RvsTimeRecordInfo;
import com.taltavik.rvs.viewer.bean.StreamerInfo;

/**
 * The information and settings the relay keeps for each connected camera.
 */
public class NativeConfig {
	private static NativeConfig instance;

	private NativeConfig() {
	}

	public static NativeConfig getInstance() {
		if (instance == null) {
			instance = new NativeConfig();
		}
		return instance;
	}

	/**
	 * @return 0 when the camera has no motion detection setting
	 */
	public native int getStreamerDetectSetFlag(long streamerCID);
	/**
	 * @return 1 when the camera's motion detection is on
	 */
	public native int getStreamerDetectFlag(long streamerCID);

	/**
	 * @return the camera's information, or null before it was fetched
	 */
	public native StreamerInfo getStreamerInfo(long streamerCID);
	/**
	 * camIndex picks one camera of the streamer, as in RvsCameraInfo.getCamIndex.
	 */
	public native RvsTimeRecordInfo getStreamerTimeRecordInfo(long streamerCID, int camIndex);
	public native RvsAlarmRecordInfo getStreamerAlarmRecordInfo(long streamerCID, int camIndex);
	public native RvsSensorInfo[] getStreamerSensorsInfo(long streamerCID);
	/**
	 * @return 0 when the camera took the new name
	 */
	public native int setStreamerName(long streamerCID, String name);
}
