/*
 * Immutable entry built by native code for each recording in a record-file page; Media hands
 * arrays of it to RecordFileListCallback.
 */
package com.taltavik.rvs.viewer.bean;

/**
 * One recording on a camera's SD card. The create time reads "yyyy-MM-dd HH:mm:ss" and the
 * duration is in milliseconds.
 */
public class RecordFileInfo {
	private String fileName;
	private long fileSize;
	private String iconName;
	private String createTime;
	/**
	 * Milliseconds, so 90000 is 90 seconds; as an int it tops out near 24.8 days.
	 */
	private int fileDuration;

	public RecordFileInfo(String fileName, long fileSize, String iconName, String createTime, int fileDuration) {
		this.fileName = fileName;
		this.fileSize = fileSize;
		this.iconName = iconName;
		this.createTime = createTime;
		this.fileDuration = fileDuration;
	}

	public String getFileName() {
		return fileName;
	}

	public long getFileSize() {
		return fileSize;
	}

	public String getIconName() {
		return iconName;
	}

	public String getCreateTime() {
		return createTime;
	}

	public int getFileDuration() {
		return fileDuration;
	}
}
