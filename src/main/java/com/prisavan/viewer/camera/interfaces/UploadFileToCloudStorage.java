/*
 * A single no-argument callback, carrying nothing about which file or its progress.
 */
package com.prisavan.viewer.camera.interfaces;

/**
 * Told when a file starts going up to cloud storage.
 */
public interface UploadFileToCloudStorage {
	void onStartUploadFileToCloudStorage();
}
