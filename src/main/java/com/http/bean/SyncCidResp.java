/*
 * Mirrors the answer as code and desc. Missing keys leave desc null and code 0.
 */
package com.http.bean;

import java.util.List;

import com.galdaDor.AvsBean;

/**
 * The user server's camera list with its timestamp.
 */
public class SyncCidResp {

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
		/**
		 * This list is null when the JSON has no cidlist key. An empty JSON array gives an empty
		 * list, and each element is read as an AvsBean.
		 */
		private List<AvsBean> cidlist;
		private String ts;

		public List<AvsBean> getCidlist() {
			return cidlist;
		}

		public void setCidlist(List<AvsBean> cidlist) {
			this.cidlist = cidlist;
		}

		public String getTs() {
			return ts;
		}

		public void setTs(String ts) {
			this.ts = ts;
		}
	}
}
