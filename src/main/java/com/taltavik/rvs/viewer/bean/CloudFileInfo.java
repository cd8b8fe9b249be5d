package com.taltavik.rvs.viewer.bean;

/**
 * One file in a camera's cloud storage.
 */
public class CloudFileInfo {
}
