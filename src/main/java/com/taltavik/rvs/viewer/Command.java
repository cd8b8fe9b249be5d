/*
 * Java front end for remote streamer commands: each request method converts enum values to ints
 * and booleans to 1 or 0, passes the arguments to a native call and returns its result. Replies
 * arrive as CbpMessage objects. init registers this object for sources 26 and 28, but only after
 * native init succeeds. onRecvMsg sends each reply to handleCmdMsg or handleOldCmdMsg by source;
 * these read fields by numeric key and invoke the matching callback. Callbacks are plain fields,
 * so a reply that comes while its callback is null is dropped. destroy unregisters both sources
 * before native teardown.
 */
package com.taltavik.rvs.viewer;

import com.taltavik.cbp.CbpMessage;
import com.taltavik.cbp.CbpSys;
import com.taltavik.cbp.CbpSysCb;
import com.taltavik.rvs.jni.NativeCommand;
import com.taltavik.rvs.jni.NativeMedia;
import com.taltavik.rvs.viewer.callback.CommandCallback;
import com.taltavik.rvs.viewer.callback.CustomDataRecvCallback;
import com.taltavik.rvs.viewer.callback.QueryCommandCallback;
import com.taltavik.rvs.viewer.callback.RequestRecordDirectoryCallback;
import com.taltavik.rvs.viewer.constant.CameraRotateType;
import com.taltavik.rvs.viewer.constant.RvsRecordType;
import com.taltavik.rvs.viewer.constant.RvsWifiEncryptType;

public final class Command implements CbpSysCb {

    private static final String TAG = "Command";

    /**
     * Declared for the type argument of ctrlPTZorMove, but nothing here checks it, so any int
     * reaches the native call.
     */
    public final static int PTZMOVECTRL_PTZ = 0;
    public final static int PTZMOVECTRL_MOVE = 1;

    private NativeCommand nativeCommand;
    /**
     * Comes from the NativeMedia singleton, so every Command shares the same media object and its
     * stored callback.
     */
    private NativeMedia nativeMedia;

    /**
     * All three start null and are set only by their setters; replies whose callback is still null
     * are discarded.
     */
    private CommandCallback cmdCallback;
    private QueryCommandCallback queryCallback;
    private RequestRecordDirectoryCallback recordDirectoryCallback;

    Command() {
        nativeCommand = NativeCommand.getInstance();
        nativeMedia = NativeMedia.getInstance();
    }

    /**
     * Returns false before registering anything when native init gives a nonzero code, so a failed
     * init leaves this object deaf to sources 26 and 28.
     */
    boolean init() {
        int statusCode = nativeCommand.init();
        if (statusCode != 0) {

            return false;
        }

        // Sources 26 and 28 are exactly the two cases onRecvMsg dispatches; registering others
        // would reach only its default branch.
        CbpSys.registerCallBack(26, this);
        CbpSys.registerCallBack(28, this);

        return true;
    }

    /**
     * Reverses init: both sources are unregistered first, then native command state is torn down.
     */
    void destroy() {
        CbpSys.unregisterCallBack(26, this);
        CbpSys.unregisterCallBack(28, this);
        nativeCommand.destroy();
    }

    public void setCmdCallback(CommandCallback cmdCallback) {
        this.cmdCallback = cmdCallback;
    }

    public void setQueryCmdCallback(QueryCommandCallback queryCallback) {
        this.queryCallback = queryCallback;
    }

    public void setRecordDirectoryCallback(RequestRecordDirectoryCallback recordDirectoryCallback) {
        this.recordDirectoryCallback = recordDirectoryCallback;
    }

    /**
     * Not stored in this class; it goes straight to the native side, so onRecvMsg never invokes
     * it.
     */
    public void setCustomDataRecvCallback(CustomDataRecvCallback customDataRecvCallback) {
        nativeCommand.setCustomDataRecvCallback(customDataRecvCallback);
    }

    /**
     * Like the other request methods, returns the native long unchanged, with no range check or
     * error mapping in Java.
     */
    public long changeStreamerLoginUserPwd(long sessionId, String newUser, String newPwd) {
        return nativeCommand.setRmtLoginInfo(sessionId, newUser, newPwd);
    }

    public long changeStreamerEncoderQulity(long sessionId, int camId, int streamId, int kbitPerSecond, int fps,
            int intraPeriod, int imageQuality) {
        return nativeCommand.setRmtStreamQuality(sessionId, camId, streamId, kbitPerSecond, fps, intraPeriod,
                imageQuality);
    }

    /**
     * 
     * 请求发送关键帧
     */
    public long forceIFrame(long sessionId, int camId, int streamId) {
        return nativeCommand.requestRmtIframe(sessionId, camId, streamId);
    }

    public long cameraRotate(long sessionId, int camId, CameraRotateType rotateType) {

        // rotateType must not be null; only its intValue is sent.
        return nativeCommand.rotateRmtCamera(sessionId, camId, rotateType.intValue());
    }

    /**
     * 切换闪光灯开关.
     * @param sessionId
     * @param camId
     * @return
     */
    public long switchTorch(long sessionId, int camId) {
        return nativeCommand.switchRmtCamTorch(sessionId, camId);

    }

    public long switchFrontRearCamemar(long sessionId) {
        return nativeCommand.switchRmtFrontRearCam(sessionId);
    }

    public long setStreamerTimeZone(long sessionId, String timeStr, int timeZone, boolean isSync) {

        return nativeCommand.setStreamerTimeZone(sessionId, timeStr, timeZone, isSync);
    }

    public long formatStreamerSDCard(long sessionId) {
        return nativeCommand.formatStreamerSDCard(sessionId);
    }

    public long setStreamerWifi(long sessionId, String wifiSSID, RvsWifiEncryptType encryptType, String password) {
        // encryptType must not be null; its intValue replaces the enum before the native call.
        return nativeCommand.setStreamerWifi(sessionId, wifiSSID, encryptType.intValue(), password);
    }

    public long ctrlPTZorMove(long sessionId, int remoteMonitorId, int type, int PorAxis_X, int TorAxis_Y,
            int ZorAxis_Z) {
        // type, remoteMonitorId and the three axis values are forwarded untouched.
        return nativeCommand.ptzMoveCtrl(sessionId, remoteMonitorId, type, PorAxis_X, TorAxis_Y, ZorAxis_Z);
    }

    public long reqStreamerTimeZone(long sessionId) {

        return nativeCommand.requestStreamerTimeZone(sessionId);
    }

    public long reqStreamerSDCardInfo(long sessionId) {
        return nativeCommand.requestStreamerSDCardInfo(sessionId);
    }

    public long reqStreamerWifiStatus(long sessionId) {

        return nativeCommand.requestStreamerWifiStatus(sessionId);
    }

    /**
     * 请求录像目录
     *
     * @param sessionId
     * @param camId
     * @param pageIndex
     * @param countPerPage
     * @param recordType
     * @return
     */
    public long requestRecordDirectory(long sessionId, int camId, int pageIndex, int countPerPage, RvsRecordType recordType) {

        // Goes through nativeMedia, not nativeCommand; the names arrive later through
        // recordDirectoryCallback when handleCmdMsg sees message 150. recordType must not be null.
        return nativeMedia.requestRecordDirectory(sessionId, camId, pageIndex, countPerPage, recordType.intValue());
    }

    /**
     * 切换颜色模式
     * @param sessionId
     * @return
     */
    public long switchCamColorMode(long sessionId){
        return nativeCommand.switchCamColorMode(sessionId);
    }


    /**
     * 发送自定义请求
     * @param rvsSession
     * @param data
     * @return true：发送成功
     */
    public boolean sendCustomData(long rvsSession, byte[] data){
        // Maps native status 0 to true and any other code to false, so the exact error code is not
        // kept.
        return nativeCommand.sendCustomData(rvsSession, data) == 0;
    }

    /**
     * 
     * 设置旧设备推送参数.
     * @param sessionId
     * @param mailEnable 邮件开关
     * @param mailAddress 邮箱地址
     * @param pushEnable 推送开关
     * @param motionEnable 移动侦测开关
     * @param motionSensitivity
     * @param antiFlash
     * @param ledModel
     * @param autoUpgrade
     * 
     * @return
     */
    public int setOldIPCAlarm(long sessionId, boolean mailEnable, String mailAddress, boolean pushEnable,
            boolean motionEnable, int motionSensitivity, int antiFlash, int ledModel, int autoUpgrade) {

        // Each boolean becomes 1 or 0; for example mailEnable true, pushEnable false, motionEnable
        // true sends 1, 0, 1. The four int settings and mailAddress pass through unchanged.
        int ucbEmailAlertStatus = 0;
        if (mailEnable) {
            ucbEmailAlertStatus = 1;
        }

        int ucbPushStatus = 0;
        if (pushEnable) {
            ucbPushStatus = 1;
        }

        int ucbMotionCap = 0;
        if (motionEnable) {
            ucbMotionCap = 1;
        }
        
        return nativeCommand.setOldIPCAlarm(sessionId, ucbEmailAlertStatus, mailAddress, ucbPushStatus, ucbMotionCap, motionSensitivity,
        		antiFlash, ledModel, autoUpgrade);
    }

    @Override
    public int onRecvMsg(CbpMessage uspMsg) {
        // Always returns 0, whatever the source or message id; sources other than 26 and 28 are
        // ignored.
        switch (uspMsg.getSrcPid()) {
            case 26:
                handleCmdMsg(uspMsg);
                break;

            case 28:
                handleOldCmdMsg(uspMsg);
                break;

            default:
                break;
        }
        return 0;
    }

    private void handleOldCmdMsg(CbpMessage uspMsg) {

        // Uses the same message ids and field keys as handleCmdMsg, except that this switch has no
        // case 150, so record directory replies on source 28 are ignored.
        switch (uspMsg.getMsgID()) {
            // These message IDs carry only a request id (key 0) and a status code (key 1). All of
            // them go to onCmdRequestStatus, and they are dropped when cmdCallback is null.
            case 0:
            case 10:
            case 40:
            case 60:
            case 70:

            case 80:
            case 100:
            case 110:
            case 130:
            case 140:
                if (cmdCallback != null) {
                    // In every case of this switch, key 0 holds the request id; here key 1 holds
                    // the status code.
                    long requestId = uspMsg.getXXLSIZE(0, 0);
                    int statucCode = uspMsg.getUI(1, -1);

                    cmdCallback.onCmdRequestStatus(requestId, statucCode);
                }
                break;

            // Time zone reply: keys 100, 101 and 102 give the time string, the zone and the sync
            // flag. The flag is passed on as an int, while setStreamerTimeZone takes a boolean.
            case 50:
                if (queryCallback != null) {

                    long requestId = uspMsg.getXXLSIZE(0, 0);
                    String timeStr = uspMsg.getStr(100);
                    int timeZone = uspMsg.getUI(101, -1);
                    int isSync = uspMsg.getUI(102, -1);
                    queryCallback.onReqStreamerTimeZone(requestId, timeStr, timeZone, isSync);
                }
                break;

            // SD card reply: keys 300 and 301 are both read as longs, holding total and free
            // bytes.
            case 90:
                if (queryCallback != null) {
                    long requestId = uspMsg.getXXLSIZE(0, 0);
                    long totalSizeInByte = uspMsg.getXXLSIZE(300, 0);
                    long freeSizeInByte = uspMsg.getXXLSIZE(301, 0);

                    queryCallback.onReqStreamerSDCardInfo(requestId, totalSizeInByte, freeSizeInByte);
                }
                break;

            // Wifi reply: key 400 holds the state.
            case 120:
                if (queryCallback != null) {
                    long requestId = uspMsg.getXXLSIZE(0, 0);
                    int wifiState = uspMsg.getUI(400, -1);
                    queryCallback.onReqStreamerWifiStatus(requestId, wifiState);
                }
                break;

            // Any other message id is dropped without a callback.
            default:
                break;
        }

    }

    private void handleCmdMsg(CbpMessage uspMsg) {
        // Maps ids to callbacks as handleOldCmdMsg does, plus case 150; with no default, unlisted
        // ids match no case and are ignored.
        switch (uspMsg.getMsgID()) {
            case 0:
            case 10:
            case 40:
            case 60:
            case 70:

            case 80:
            case 100:
            case 110:
            case 130:
            case 140:
                if (cmdCallback != null) {
                    long requestId = uspMsg.getXXLSIZE(0, 0);
                    int statucCode = uspMsg.getUI(1, -1);

                    cmdCallback.onCmdRequestStatus(requestId, statucCode);
                }
                break;

            case 50:
                if (queryCallback != null) {

                    long requestId = uspMsg.getXXLSIZE(0, 0);
                    String timeStr = uspMsg.getStr(100);
                    int timeZone = uspMsg.getUI(101, -1);
                    int isSync = uspMsg.getUI(102, -1);
                    queryCallback.onReqStreamerTimeZone(requestId, timeStr, timeZone, isSync);
                }
                break;
            case 150:


                // Nothing is read from the message, and the native directory array is not fetched,
                // unless a callback is set.
                if (recordDirectoryCallback != null) {

                    long requestId = uspMsg.getXXLSIZE(0, 0);
                    // Key 201 gives the native handle; key 206 gives the count in this reply and
                    // key 205 gives the total.
                    long handle = uspMsg.getHandle(201);
                    int curCount = uspMsg.getUI(206, 0);
                    int totalCount = uspMsg.getUI(205, 0);

                    // curCount sets how many names are read from the handle, and both counts reach
                    // the callback; for example 20 of 57 yields a 20-entry array reported with
                    // totalCount 57.
                    String[] directories = nativeMedia.getRecordDirectoryArray(handle, curCount);

                    recordDirectoryCallback.onReceiveRecordDirectory(requestId, curCount, totalCount, directories);

                }
                break;
            // This case comes after 150, but case order has no effect because each case ends in
            // break.
            case 90:
                if (queryCallback != null) {
                    long requestId = uspMsg.getXXLSIZE(0, 0);
                    long totalSizeInByte = uspMsg.getXXLSIZE(300, 0);
                    long freeSizeInByte = uspMsg.getXXLSIZE(301, 0);

                    queryCallback.onReqStreamerSDCardInfo(requestId, totalSizeInByte, freeSizeInByte);
                }
                break;

            case 120:
                if (queryCallback != null) {
                    long requestId = uspMsg.getXXLSIZE(0, 0);
                    int wifiState = uspMsg.getUI(400, -1);
                    queryCallback.onReqStreamerWifiStatus(requestId, wifiState);
                }
                break;
        }


    }
}
