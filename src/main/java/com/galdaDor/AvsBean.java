/*
 * Holds one camera record with plain getters and setters and no checks. Gson fills it from the
 * user server's lists and the app fills it through the setters, so any field may be null or 0 when
 * the JSON lacked its key. Being Serializable, the whole record can be put into an Intent or a
 * Bundle.
 */
package com.galdaDor;

import java.io.Serializable;
import com.http.bean.Binds;

/**
 * A camera of the user's list: its stored row, its entry in the server's JSON (cid, cuser, cpasswd,
 * bind) and its state on screen. status is a StreamerPresenceState value; typeCheck is 1 while its
 * row is expanded.
 */
public class AvsBean implements Serializable {
	/**
	 * A fixed version id lets serialized copies still be read after compatible changes to the
	 * fields.
	 */
	private static final long serialVersionUID = 1L;

	private String avsId;
	private String cname;
	private String cid;
	private String cuser;
	private String cpasswd;
	private String deviceName;
	private String appVersion;
	private int status;
	private int streamerType;
	private int typeCheck;
	private Binds bind;

	/**
	 * The no-argument constructor lets Gson and Java deserialization build an empty record before
	 * setting its fields.
	 */
	public AvsBean() {
	}

	/**
	 * Sets only the three values a new camera entry is sent with. Every other field stays null or
	 * 0 until it is set.
	 */
	public AvsBean(String cid, String cuser, String cpasswd) {
		this.cid = cid;
		this.cuser = cuser;
		this.cpasswd = cpasswd;
	}

	public String getAvsId() {
		return avsId;
	}

	public void setAvsId(String avsId) {
		this.avsId = avsId;
	}

	public String getCname() {
		return cname;
	}

	public void setCname(String cname) {
		this.cname = cname;
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getCuser() {
		return cuser;
	}

	public void setCuser(String cuser) {
		this.cuser = cuser;
	}

	public String getCpasswd() {
		return cpasswd;
	}

	public void setCpasswd(String cpasswd) {
		this.cpasswd = cpasswd;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getStreamerType() {
		return streamerType;
	}

	public void setStreamerType(int streamerType) {
		this.streamerType = streamerType;
	}

	public int getTypeCheck() {
		return typeCheck;
	}

	public void setTypeCheck(int typeCheck) {
		this.typeCheck = typeCheck;
	}

	public Binds getBind() {
		return bind;
	}

	public void setBind(Binds bind) {
		this.bind = bind;
	}
}
