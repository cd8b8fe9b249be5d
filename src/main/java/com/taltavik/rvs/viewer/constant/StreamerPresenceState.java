/*
 * Converts camera presence codes 0 to 3 between int and enum; 3 marks a wrong user name or
 * password.
 */
package com.taltavik.rvs.viewer.constant;

/**
 * Presence of a camera on the relay. An unknown value maps to INIT, never to null.
 */
public enum StreamerPresenceState {
	INIT(0),
	ONLINE(1),
	OFFLINE(2),
	USRNAME_PWD_ERR(3);

	private final int value;

	private StreamerPresenceState(int value) {
		this.value = value;
	}

	public int intValue() {
		return value;
	}

	public static StreamerPresenceState valueOfInt(int value) {
		for (StreamerPresenceState item : values()) {
			if (item.value == value) {
				return item;
			}
		}
		// Codes outside 0 to 3 come back as INIT, the same as 0.
		return INIT;
	}
}
