/*
 * Holds one message as a source pid, a message id and a map from integer keys to boxed values. The
 * put methods chain by returning this. Each getter checks the stored value's type, so reading a
 * key with the wrong getter gives the default rather than throwing.
 */
package com.taltavik.cbp;

import java.util.HashMap;
import java.util.Map;

/**
 * One message of the native message loop: the source pid, the message id and numbered fields.
 * Each getter answers the given default (null or 0 where none is given) when its field is absent.
 */
public class CbpMessage {
	private final int srcPid;
	private final int msgId;
	/**
	 * putXXLSIZE and putHandle both store a Long, so getHandle and getXXLSIZE read the same
	 * entries; a later put on a key overwrites the earlier value.
	 */
	private final Map<Integer, Object> fields = new HashMap<Integer, Object>();

	public CbpMessage(int srcPid, int msgId) {
		this.srcPid = srcPid;
		this.msgId = msgId;
	}

	public int getSrcPid() {
		return srcPid;
	}

	public int getMsgID() {
		return msgId;
	}

	public CbpMessage putUI(int key, int value) {
		fields.put(key, value);
		return this;
	}

	public CbpMessage putXXLSIZE(int key, long value) {
		fields.put(key, value);
		return this;
	}

	public CbpMessage putHandle(int key, long value) {
		fields.put(key, value);
		return this;
	}

	public CbpMessage putStr(int key, String value) {
		fields.put(key, value);
		return this;
	}

	public String getStr(int key) {
		Object value = fields.get(key);
		return value instanceof String ? (String) value : null;
	}

	public int getUI(int key, int dflt) {
		Object value = fields.get(key);
		return value instanceof Integer ? (Integer) value : dflt;
	}

	public long getXXLSIZE(int key, long dflt) {
		// An int stored by putUI is an Integer, not a Long, so putUI(0, 7) followed by
		// getXXLSIZE(0, 0) gives 0.
		Object value = fields.get(key);
		return value instanceof Long ? (Long) value : dflt;
	}

	public long getHandle(int key) {
		return getXXLSIZE(key, 0);
	}
}
