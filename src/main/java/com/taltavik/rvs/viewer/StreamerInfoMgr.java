/*
 * Forwards each camera information query to the NativeConfig singleton by camera CID. It also
 * turns the pid 15 update message into a call on the one registered StreamerInfoUpdateCallback.
 * init registers this object with CbpSys for pid 15, so updates arrive only after init and while
 * the message loop runs.
 */
package com.taltavik.rvs.viewer;

import com.taltavik.cbp.CbpMessage;
import com.taltavik.cbp.CbpSys;
import com.taltavik.cbp.CbpSysCb;
import com.taltavik.rvs.jni.NativeConfig;
import com.taltavik.rvs.viewer.bean.RvsAlarmRecordInfo;
import com.taltavik.rvs.viewer.bean.RvsSensorInfo;
import com.taltavik.rvs.viewer.bean.RvsTimeRecordInfo;
import com.taltavik.rvs.viewer.bean.StreamerInfo;
import com.taltavik.rvs.viewer.callback.StreamerInfoUpdateCallback;
import com.taltavik.rvs.viewer.constant.StreamerInfoType;

/**
 * The information of the connected cameras. A change is announced as message 2 of pid 15
 * (field 0 the camera's CID, field 1 the StreamerInfoType), which Viewer leaves to this class.
 */
public final class StreamerInfoMgr implements CbpSysCb {
	private NativeConfig nativeConfig;
	private StreamerInfoUpdateCallback streamerInfoUpdateCallback;

	StreamerInfoMgr() {
		nativeConfig = NativeConfig.getInstance();
	}

	void init() {
		CbpSys.registerCallBack(15, this);
	}

	public void setStreamerInfoUpdateCallback(StreamerInfoUpdateCallback callback) {
		this.streamerInfoUpdateCallback = callback;
	}

	/**
	 * @return the camera's information, or null before the relay fetched it
	 */
	public StreamerInfo getStreamerInfo(long streamerCID) {
		return nativeConfig.getStreamerInfo(streamerCID);
	}

	public RvsTimeRecordInfo getStreamerTimeRecordInfo(long streamerCID, int camIndex) {
		return nativeConfig.getStreamerTimeRecordInfo(streamerCID, camIndex);
	}

	public RvsAlarmRecordInfo getStreamerAlarmRecordInfo(long streamerCID, int camIndex) {
		return nativeConfig.getStreamerAlarmRecordInfo(streamerCID, camIndex);
	}

	public RvsSensorInfo[] getStreamerSensorsInfo(long streamerCID) {
		return nativeConfig.getStreamerSensorsInfo(streamerCID);
	}

	/**
	 * Renames the camera; it waits for the camera's answer.
	 *
	 * @return true when the camera took the name
	 */
	public boolean setStreamerName(long streamerCID, String name) {
		// Any nonzero native result gives false.
		return nativeConfig.setStreamerName(streamerCID, name) == 0;
	}

	@Override
	public int onRecvMsg(CbpMessage msg) {
		// The pid check repeats what CbpSys already guarantees for this registration. Other
		// message ids of pid 15 are ignored here, and with no callback set, updates are dropped.
		if (msg.getSrcPid() == 15 && msg.getMsgID() == 2 && streamerInfoUpdateCallback != null) {
			// The CID is read as a long from field 0 and the type as an int from field 1; both
			// default to 0 when absent.
			streamerInfoUpdateCallback.onStreamerInfoUpdate(msg.getXXLSIZE(0, 0),
					StreamerInfoType.valueOfInt(msg.getUI(1, 0)));
		}
		return 0;
	}
}
