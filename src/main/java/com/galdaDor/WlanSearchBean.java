/*
 * Stores one search result as plain fields. They start null and 0 until set, and the record is
 * Serializable, so it can be handed whole to another screen.
 */
package com.galdaDor;

import java.io.Serializable;

/**
 * A camera a LAN search found; servicetype is its RvsOSType value.
 */
public class WlanSearchBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String cid;
	private String name;
	private int servicetype;

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getServicetype() {
		return servicetype;
	}

	public void setServicetype(int servicetype) {
		this.servicetype = servicetype;
	}
}
