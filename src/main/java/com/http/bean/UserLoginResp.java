/*
 * Mirrors the answer as code and desc. Without desc, neither the session id nor the nickname can
 * be read.
 */
package com.http.bean;

/**
 * The user server's answer to a login: the session id and the nickname.
 */
public class UserLoginResp {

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
		 * The value is null when the answer lacks the key, for example on a failed login that
		 * sends no desc.
		 */
		private String sessionid;
		private String nickname;

		public String getSessionid() {
			return sessionid;
		}

		public void setSessionid(String sessionid) {
			this.sessionid = sessionid;
		}

		public String getNickname() {
			return nickname;
		}

		public void setNickname(String nickname) {
			this.nickname = nickname;
		}
	}
}
