/*
 * Converts SD card recording kind codes between int and enum; 0 is UNLOCK and 1 is LOCK.
 */
package com.taltavik.rvs.viewer.constant;

/**
 * Kind of recording kept on a camera's SD card. An unknown value maps to UNLOCK, never to null.
 */
public enum RvsRecordType {
	UNLOCK(0),
	LOCK(1);

	private final int value;

	private RvsRecordType(int value) {
		this.value = value;
	}

	public int intValue() {
		return value;
	}

	public static RvsRecordType valueOfInt(int value) {
		for (RvsRecordType item : values()) {
			if (item.value == value) {
				return item;
			}
		}
		// Any code other than 1 therefore reads as UNLOCK, so an unknown kind is treated like 0.
		return UNLOCK;
	}
}
