package com.taltavik.rvs.viewer.callback;

/**
 * 请求设备存储的录像目录的回调
 */
public interface RequestRecordDirectoryCallback {
    /**
     *
     * @param streamerId 请求录像目录的设备
     * @param resultCode 请求结果状态
     * @param year 目录所在的年份
     * @param directories 录像目录列表
     */
    void onReceiveRecordDirectory(long streamerId, int resultCode, int year, String[] directories);
}
