/*
 * Converts camera session state codes between int and enum; IDLE uses -1, not 0.
 */
package com.taltavik.rvs.viewer.constant;

/**
 * State of the session with one camera. An unknown value maps to IDLE, never to null.
 */
public enum RvsSessionState {
	IDLE(-1),
	CONNECTED(2),
	DISCONNECTED(3);

	private final int value;

	private RvsSessionState(int value) {
		this.value = value;
	}

	public int intValue() {
		return value;
	}

	/**
	 * Spelled vauleOfInt, unlike the other enums' valueOfInt, so callers must use this name; codes
	 * 0 and 1 come back as IDLE.
	 */
	public static RvsSessionState vauleOfInt(int value) {
		for (RvsSessionState item : values()) {
			if (item.value == value) {
				return item;
			}
		}
		return IDLE;
	}
}
