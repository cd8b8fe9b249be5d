/*
 * Converts the codes for which part of a camera's information changed, 0 to 3, between int and
 * enum by scanning the constants.
 */
package com.taltavik.rvs.viewer.constant;

/**
 * Which part of a camera's information changed. An unknown value maps to UNKNOWN, never to null.
 */
public enum StreamerInfoType {
	UNKNOWN(0),
	STREAMERINFO(1),
	TIMERECORDINFO(2),
	ALARMRECORDINFO(3);

	private final int value;

	private StreamerInfoType(int value) {
		this.value = value;
	}

	public int intValue() {
		return value;
	}

	public static StreamerInfoType valueOfInt(int value) {
		for (StreamerInfoType item : values()) {
			if (item.value == value) {
				return item;
			}
		}
		// A code above 3 or below 0 comes back as UNKNOWN, the same as 0, so callers can switch on
		// the result without a null case.
		return UNKNOWN;
	}
}
