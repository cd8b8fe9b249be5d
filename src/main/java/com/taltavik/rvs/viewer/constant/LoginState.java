/*
 * Converts relay login state codes between int and enum; the codes are 0, 2 and 3, so code 1 has
 * no constant.
 */
package com.taltavik.rvs.viewer.constant;

/**
 * Relay login state; CONNECTED means the viewer is signed in to the relay. An unknown value maps to IDLE, never to null.
 */
public enum LoginState {
	IDLE(0),
	CONNECTED(2),
	DISCONNECTED(3);

	private final int value;

	private LoginState(int value) {
		this.value = value;
	}

	public int intValue() {
		return value;
	}

	public static LoginState valueOfInt(int value) {
		for (LoginState item : values()) {
			if (item.value == value) {
				return item;
			}
		}
		// Code 1, or any other unlisted code, comes back as IDLE, the same as 0.
		return IDLE;
	}
}
