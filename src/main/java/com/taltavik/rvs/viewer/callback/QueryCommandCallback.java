/*
 * Each method answers one kind of query, tied to its request by the id the query command returned.
 */
package com.taltavik.rvs.viewer.callback;

/**
 * Answers to the time zone, SD card and Wi-Fi queries.
 */
public interface QueryCommandCallback {
	void onReqStreamerTimeZone(long requestId, String time, int timeZone, int isSync);
	void onReqStreamerSDCardInfo(long requestId, long totalSize, long freeSize);
	void onReqStreamerWifiStatus(long requestId, int wifiState);
}
