/*
 * Holds one entry of a camera's recording list with plain getters and setters. Values are whatever
 * the JSON carried, and missing keys leave null, 0 or false. A missing filetype therefore reads 0,
 * the same as a loop recording.
 */
package com.prisavan.viewer.camera.Record.jsonBean;

import java.io.Serializable;

/**
 * A recording on a camera's SD card. createtime reads yyyy-MM-dd HH:mm:ss, timerange is in
 * milliseconds, filetype is 0 loop, 1 locked (collision), 2 parking photo, -1 other; focusStatus
 * marks it selected for deletion.
 */
public class AvsVideoBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String filename;
	private long filesize;
	private String profileimageaddr;
	private String createtime;
	/**
	 * Milliseconds in an int, and dividing by 1000 gives whole seconds. For example, 61500 gives
	 * 61.
	 */
	private int timerange;
	private int filetype;
	/**
	 * Not tied to any JSON key here. It starts false and is serialized with the entry.
	 */
	private boolean focusStatus;

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public long getFilesize() {
		return filesize;
	}

	public void setFilesize(long filesize) {
		this.filesize = filesize;
	}

	public String getProfileimageaddr() {
		return profileimageaddr;
	}

	public void setProfileimageaddr(String profileimageaddr) {
		this.profileimageaddr = profileimageaddr;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public int getTimerange() {
		return timerange;
	}

	public void setTimerange(int timerange) {
		this.timerange = timerange;
	}

	public int getFiletype() {
		return filetype;
	}

	public void setFiletype(int filetype) {
		this.filetype = filetype;
	}

	public boolean getFocusStatus() {
		return focusStatus;
	}

	public void setFocusStatus(boolean focusStatus) {
		this.focusStatus = focusStatus;
	}
}
