/*
 * Mirrors the answer as a code plus a desc object. Fields are filled only from matching keys, so
 * desc is null and code is 0 when the server omitted them.
 */
package com.http.bean;

import com.galdaDor.AvsBean;

/**
 * The user server's answer to adding a camera: the list's new timestamp and the camera as stored.
 */
public class AddCidResp {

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

	/**
	 * This is the object under desc, and cidobj is read using AvsBean's own field names.
	 */
	public class Desc {
		private String ts;
		private AvsBean cidobj;

		public String getTs() {
			return ts;
		}

		public void setTs(String ts) {
			this.ts = ts;
		}

		public AvsBean getCidobj() {
			return cidobj;
		}

		public void setCidobj(AvsBean cidobj) {
			this.cidobj = cidobj;
		}
	}
}
