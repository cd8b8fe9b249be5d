/*
 * Describes one album item with plain getters and setters. Apart from the thumbnail, its values
 * survive serialization, so an item can be passed whole between screens.
 */
package com.galdaDor;

import java.io.Serializable;
import android.graphics.Bitmap;

/**
 * A clip or picture in the phone's album. The file name starts with yyyyMMddHHmmss; fileType is 1
 * for a video and 2 for a picture. The thumbnail is not serialized.
 */
public class LocalVideoBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String fileName;
	private String filePath;
	private String fileTime;
	private long fileSize;
	private int fileType;
	/**
	 * The field is transient because a Bitmap cannot go through Java serialization. After a round
	 * trip it comes back null, so readers must expect no thumbnail.
	 */
	private transient Bitmap bitMap;
	/**
	 * This is the selection flag for the screen. It starts false and is serialized with the rest.
	 */
	private boolean focusStatus;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFileTime() {
		return fileTime;
	}

	public void setFileTime(String fileTime) {
		this.fileTime = fileTime;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public int getFileType() {
		return fileType;
	}

	public void setFileType(int fileType) {
		this.fileType = fileType;
	}

	public Bitmap getBitMap() {
		return bitMap;
	}

	public void setBitMap(Bitmap bitMap) {
		this.bitMap = bitMap;
	}

	public boolean getFocusStatus() {
		return focusStatus;
	}

	public void setFocusStatus(boolean focusStatus) {
		this.focusStatus = focusStatus;
	}
}
