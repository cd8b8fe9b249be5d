/*
 * Minimal serializable reply holder with a message name, a request id and a Param carrying only an
 * int status.
 */
package com.prisavan.viewer.camera.command.commandcallback;

import java.io.Serializable;

public class CommandCallbackBaseBean implements Serializable {
	private static final long serialVersionUID = 4205448975260575538L;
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
	public void setRequestid(int requestid) {
		this.requestId = requestid;
	}
	public class Param implements Serializable{
		/**
		 * Left at 0 until setStatus is called, since it is a primitive.
		 */
		private int status;

		public int getStatus() {
			return status;
		}

		public void setStatus(int status) {
			this.status = status;
		}

	}

}
