/*
 * Lazily created singleton over the native command layer. Most commands answer a request id at
 * once and report their outcome later through the message loop, so a caller keeps the returned id
 * to match the result message. Custom data takes a different path: native code calls
 * onRecvCustomData, which forwards to the single registered callback and drops data while none is
 * set.
 */
package com.taltavik.rvs.jni;

import com.taltavik.rvs.viewer.bean.RecordFileInfo;
import com.taltavik.rvs.viewer.callback.CustomDataRecvCallback;

/**
 * Commands to a connected camera. Each returns a request id; the result arrives later as a
 * message of pid 26 (or 28 for old cameras) that carries the same id. Custom data a camera sends
 * back comes through the callback below.
 */
public class NativeCommand {
	private static NativeCommand instance;

	private CustomDataRecvCallback customDataRecvCallback;

	private NativeCommand() {
	}

	public static NativeCommand getInstance() {
		// Every caller shares this one instance, so the custom data callback set through any of
		// them is the same one.
		if (instance == null) {
			instance = new NativeCommand();
		}
		return instance;
	}

	/**
	 * The single callback receives the custom data of every camera; a later call replaces it.
	 */
	public void setCustomDataRecvCallback(CustomDataRecvCallback customDataRecvCallback) {
		this.customDataRecvCallback = customDataRecvCallback;
	}

	/**
	 * Native code calls this private method with the custom data a camera sent.
	 */
	private void onRecvCustomData(long streamerCID, byte[] data) {
		// Data from every camera goes to this one callback, told apart only by streamerCID.
		if (customDataRecvCallback != null) {
			customDataRecvCallback.onReceiveCustomData(streamerCID, data);
		}
	}

	public native int init();
	public native int destroy();

	public native long setRmtLoginInfo(long sessionId, String user, String password);
	public native long setRmtStreamQuality(long sessionId, int camId, int streamId, int kbitPerSecond, int fps,
			int intraPeriod, int imageQuality);
	public native long requestRmtIframe(long sessionId, int camId, int streamId);
	public native long rotateRmtCamera(long sessionId, int camId, int rotateType);
	public native long switchRmtCamTorch(long sessionId, int camId);
	public native long switchRmtFrontRearCam(long sessionId);
	public native long setStreamerTimeZone(long sessionId, String timeStr, int timeZone, boolean isSync);
	public native long formatStreamerSDCard(long sessionId);
	public native long setStreamerWifi(long sessionId, String wifiSSID, int encryptType, String password);
	public native long ptzMoveCtrl(long sessionId, int remoteMonitorId, int type, int x, int y, int z);
	public native long requestStreamerTimeZone(long sessionId);
	public native long requestStreamerSDCardInfo(long sessionId);
	public native long requestStreamerWifiStatus(long sessionId);
	public native long switchCamColorMode(long sessionId);
	/**
	 * Unlike the commands above, this and setOldIPCAlarm answer an int rather than a request id.
	 */
	public native int sendCustomData(long sessionId, byte[] data);
	public native int setOldIPCAlarm(long sessionId, int mailEnable, String mailAddress, int pushEnable,
			int motionEnable, int motionSensitivity, int antiFlash, int ledModel, int autoUpgrade);

	/**
	 * Asks for one page of the recordings between two times ("yyyy-MM-dd HH:mm:ss"). The answer
	 * is a message of the media pid carrying the request id and a result handle.
	 */
	public native long requestRecordFiles(long sessionId, int camId, int page, int numPerPage, String beginTime,
			String endTime, int fileType);
	/**
	 * Reads count entries from the result handle that a MSG_RECORD_FILES message carries; Media
	 * passes that message's handle 201 and count 206.
	 */
	public native RecordFileInfo[] getRecordFileArray(long resultHandle, int count);
	/**
	 * Answers a request id; Media hands the matching delete status message to its
	 * RecordFileDeleteListener.
	 */
	public native long removeRecordFilesByTime(long sessionId, int camId, String beginTime, String endTime,
			int fileType);
	public native long removeRecordFileByName(long sessionId, String fileName, int fileType);

	/**
	 * Opens the talk-back stream to the camera; its id is given to NativeMedia.audioWriteData.
	 */
	public native long startRevAudioStream(long sessionId, int channelId);
	/**
	 * Takes the id that startRevAudioStream answered, not a session id.
	 */
	public native int stopRevAudioStream(long revStreamId);
}
