/*
 * Serializable reply holder with a message name, a request id and a Param of four storage-space
 * figures: lock, unlock, free and all. The figures stay strings, so no arithmetic or unit
 * conversion happens here.
 */
package com.prisavan.viewer.camera.command.commandcallback;

import java.io.Serializable;

public class AvsSpaceBean implements Serializable {
	private static final long serialVersionUID = 3183844962360636031L;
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
	 * The int argument is widened into the long requestId field.
	 */
	public void setRequestid(int requestid) {
		this.requestId = requestid;
	}
	/**
	 * Non-static inner class, so a Param always belongs to an enclosing AvsSpaceBean; the all
	 * field is declared below its accessors.
	 */
	public class Param implements Serializable{
		
		/**
		 * 锁定空间
		 */
		private String lock;
		/**
		 * 非锁定空间
		 */
		private String unlock;
		/**
		 * 可用空间
		 */
		private String free;
		public String getLock() {
			return lock;
		}
		public void setLock(String lock) {
			this.lock = lock;
		}
		public String getUnlock() {
			return unlock;
		}
		public void setUnlock(String unlock) {
			this.unlock = unlock;
		}
		public String getFree() {
			return free;
		}
		public void setFree(String free) {
			this.free = free;
		}
		public String getAll() {
			return all;
		}
		public void setAll(String all) {
			this.all = all;
		}
		/**
		 * 容量空间
		 */
		private String all;

	}

}
