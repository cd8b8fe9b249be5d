/*
 * Mirrors the answer as code and desc. Without a desc key, getDesc returns null, so check it
 * before reading cid.
 */
package com.http.bean;

/**
 * The user server's answer to a device code: the camera's CID.
 */
public class GetCidByCodeResp {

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
		private String cid;

		public String getCid() {
			return cid;
		}

		public void setCid(String cid) {
			this.cid = cid;
		}
	}
}
