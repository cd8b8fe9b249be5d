/*
 * Mirrors the answer as code and desc. A missing desc key leaves desc null, and a missing code
 * leaves 0.
 */
package com.http.bean;

/**
 * The user server's answer to changing a camera: the list's new timestamp.
 */
public class EditCidResp {

	private int code;
	private Desc desc;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public Desc getDesc() {
		return desc;
	}

	public void setDesc(Desc desc) {
		this.desc = desc;
	}

	public class Desc {
		private String ts;

		public String getTs() {
			return ts;
		}

		public void setTs(String ts) {
			this.ts = ts;
		}
	}
}
