/*
 * Converts the OS codes of cameras found on the LAN between int and enum; only 0 and 3 have
 * constants.
 */
package com.taltavik.rvs.viewer.constant;

/**
 * Operating system of a camera found on the LAN. An unknown value maps to UNKNOWN, never to null.
 */
public enum RvsOSType {
	UNKNOWN(0),
	LINUX(3);

	private final int value;

	private RvsOSType(int value) {
		this.value = value;
	}

	public int intValue() {
		return value;
	}

	public static RvsOSType valueOfInt(int value) {
		for (RvsOSType item : values()) {
			if (item.value == value) {
				return item;
			}
		}
		// Codes 1 and 2 therefore come back as UNKNOWN.
		return UNKNOWN;
	}
}
