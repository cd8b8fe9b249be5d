package com.taltavik.rvs.viewer.bean;

/**
 * One sensor of a streamer.
 */
public class RvsSensorInfo {
}
