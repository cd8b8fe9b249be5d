package com.taltavik.rvs.viewer.bean;

/**
 * Alarm recording storage of one camera of a streamer.
 */
public class RvsAlarmRecordInfo {
}
