package com.taltavik.rvs.viewer.bean;

/**
 * Time recording storage of one camera of a streamer.
 */
public class RvsTimeRecordInfo {
}
