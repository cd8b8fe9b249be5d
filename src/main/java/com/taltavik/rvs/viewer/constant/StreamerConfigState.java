/*
 * Converts the state codes of fetching a camera's information between int and enum; the codes are
 * 0, 2 and 3.
 */
package com.taltavik.rvs.viewer.constant;

/**
 * State of fetching a camera's information after it comes online. An unknown value maps to INIT, never to null.
 */
public enum StreamerConfigState {
	INIT(0),
	INFOGETSUCCESS(2),
	INFOGETFAIL(3);

	private final int value;

	private StreamerConfigState(int value) {
		this.value = value;
	}

	public int intValue() {
		return value;
	}

	public static StreamerConfigState valueOfInt(int value) {
		for (StreamerConfigState item : values()) {
			if (item.value == value) {
				return item;
			}
		}
		// Code 1 has no constant, so it comes back as INIT, the same as 0.
		return INIT;
	}
}
