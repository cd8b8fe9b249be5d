/*
 * Plain serializable holder for one device reply: a message name, a request id, and a Param object
 * whose settings (wireless link, resolution, loop recording, sound, indicator light, warning tone,
 * touch sensitivity, parking) are each kept as a string. No parsing, defaults or checks happen
 * here, so each value is returned exactly as it was set. The bean only carries data between
 * whatever fills it and whatever reads it.
 */
package com.prisavan.viewer.camera.command.commandcallback;

import java.io.Serializable;

/**
 * 
 * 
 * 描述  avs数据回调json bean
 * 
 *
 */
public class AvsDataBean implements Serializable {
	
	
	private static final long serialVersionUID = -7254857116160497051L;
	private String msgname;
	private Param param;
	private long requestId;
	public String getMsgname() {
		return msgname;
	}
	public void setMsgname(String msgname) {
		this.msgname = msgname;
	}
	public Param getParam() {
		return param;
	}
	public void setParam(Param param) {
		this.param = param;
	}
	public long getRequestid() {
		return requestId;
	}
	/**
	 * Takes an int, which is widened into the long requestId field.
	 */
	public void setRequestid(int requestid) {
		this.requestId = requestid;
	}
	/**
	 * Param is a non-static inner class, so each instance holds a reference to an enclosing
	 * AvsDataBean and can only be created through one. Its getters sit above the fields they
	 * return.
	 */
	public class Param implements Serializable{
		
		/**
		 * 无线连接
		 */
		private String wifiGprsData;
		/**
		 * 分辨率
		 */
		private String quality;
		/**
		 * 循环录像
		 */
		private String loopVideo;
		public String getWifiGprsData() {
			return wifiGprsData;
		}
		public void setWifiGprsData(String wifiGprsData) {
			this.wifiGprsData = wifiGprsData;
		}
		public String getQuality() {
			return quality;
		}
		public void setQuality(String quality) {
			this.quality = quality;
		}
		public String getLoopVideo() {
			return loopVideo;
		}
		public void setLoopVideo(String loopVideo) {
			this.loopVideo = loopVideo;
		}
		public String getSound() {
			return sound;
		}
		public void setSound(String sound) {
			this.sound = sound;
		}
		public String getIndicateorLight() {
			return indicateorLight;
		}
		public void setIndicateorLight(String indicateorLight) {
			this.indicateorLight = indicateorLight;
		}
		public String getWarningTone() {
			return warningTone;
		}
		public void setWarningTone(String warningTone) {
			this.warningTone = warningTone;
		}
		public String getTouchSensitivity() {
			return touchSensitivity;
		}
		public void setTouchSensitivity(String touchSensitivity) {
			this.touchSensitivity = touchSensitivity;
		}
		public String getParking() {
			return parking;
		}
		public void setParking(String parking) {
			this.parking = parking;
		}
		/**
		 * 声音
		 */
		private String sound;
		/**
		 *指示灯 
		 */
		private String indicateorLight;
		/**
		 * 警告提示音
		 */
		private String warningTone;
		/**
		 * 触摸灵敏度
		 */
		private String touchSensitivity;
		/**
		 * 停车监控
		 */
		private String  parking;

	}


}
