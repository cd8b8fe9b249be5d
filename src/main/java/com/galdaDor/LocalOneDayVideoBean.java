/*
 * Pairs one date string with that day's list of LocalVideoBean entries and reports whether the
 * list holds more than four.
 */
package com.galdaDor;

import java.util.List;

public class LocalOneDayVideoBean {
	private String videoDate;
	private List<LocalVideoBean> videolistOfOneDay;
	public String getVideoDate() {
		return videoDate;
	}
	public void setVideoDate(String videoDate) {
		this.videoDate = videoDate;
	}
	public List<LocalVideoBean> getVideolistOfOneDay() {
		return videolistOfOneDay;
	}
	public void setVideolistOfOneDay(List<LocalVideoBean> videolistOfDay) {
		this.videolistOfOneDay = videolistOfDay;
	}
	public boolean isMoreVideo() {
		// A null list counts as no more videos; a list of 5 entries gives true, and one of 4 gives
		// false.
		if (videolistOfOneDay != null && videolistOfOneDay.size() > 4) {
			return true;
		}
		return false;
	}
}
