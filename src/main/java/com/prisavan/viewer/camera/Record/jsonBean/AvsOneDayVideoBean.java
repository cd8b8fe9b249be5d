/*
 * Holds one day's recordings with a date and a status, and can sort its video list in place so the
 * newest entries come first, keyed on a fixed slice of each filename.
 */
package com.prisavan.viewer.camera.Record.jsonBean;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AvsOneDayVideoBean 
{
	private String date;
	private int status;
	List<AvsVideoBean> videoList;
	
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	
	public void sortList()
	{
		// 按文件名中的时间部分倒序排列
		Collections.sort(videoList,new Comparator<AvsVideoBean>()
				{

					@Override
					public int compare(AvsVideoBean avsVideoBean1, AvsVideoBean avsVideoBean2) 
					{
						// Characters 9 to 14 of each filename are compared as text, so any
						// filename shorter than 15 characters throws; sortList also needs
						// videoList to be set first.
						String time1 = avsVideoBean1.getFilename().substring(9,15);
						String time2 = avsVideoBean2.getFilename().substring(9,15);
						
						return time2.compareTo(time1);
					} 
				});
	}
	
	
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public List<AvsVideoBean> getVideoList() {
		return videoList;
	}
	public void setVideoList(List<AvsVideoBean> videoList) {
		this.videoList = videoList;
	}
}
