/*
 * Holds one streamer's basic info together with its time-record, alarm-record and sensor arrays as
 * plain mutable fields, with no logic beyond getting and setting them.
 */
package com.galdaDor;

import com.taltavik.rvs.viewer.bean.RvsAlarmRecordInfo;
import com.taltavik.rvs.viewer.bean.RvsSensorInfo;
import com.taltavik.rvs.viewer.bean.RvsTimeRecordInfo;
import com.taltavik.rvs.viewer.bean.StreamerInfo;

public class AvsInfoBean {
	private StreamerInfo basicInfo;
	/**
	 * The array setters store the caller's reference as given and the getters hand back that same
	 * array, so element changes are shared between holders; each field stays null until set.
	 */
	private RvsTimeRecordInfo[] timeRecordInfo;
	private RvsAlarmRecordInfo[] alarmRecordInfo;
    private RvsSensorInfo[] sensorInfos;
	public StreamerInfo getBasicInfo() {
		return basicInfo;
	}
	public void setBasicInfo(StreamerInfo basicInfo) {
		this.basicInfo = basicInfo;
	}
	public RvsTimeRecordInfo[] getTimeRecordInfo() {
		return timeRecordInfo;
	}
	public void setTimeRecordInfo(RvsTimeRecordInfo[] timeRecordInfo) {
		this.timeRecordInfo = timeRecordInfo;
	}
	public RvsAlarmRecordInfo[] getAlarmRecordInfo() {
		return alarmRecordInfo;
	}
	public void setAlarmRecordInfo(RvsAlarmRecordInfo[] alarmRecordInfo) {
		this.alarmRecordInfo = alarmRecordInfo;
	}
    public RvsSensorInfo[] getSensorInfos() {
        return sensorInfos;
    }
    public void setSensorInfos(RvsSensorInfo[] sensorInfos) {
        this.sensorInfos = sensorInfos;
    }
}
