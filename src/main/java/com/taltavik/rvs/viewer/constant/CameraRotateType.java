/*
 * Maps the camera's integer rotation code to an enum constant and back; NONE, code 0, is the only
 * constant.
 */
package com.taltavik.rvs.viewer.constant;

/**
 * How a camera turns its picture. An unknown value maps to NONE, never to null.
 */
public enum CameraRotateType {
	NONE(0);

	private final int value;

	private CameraRotateType(int value) {
		this.value = value;
	}

	public int intValue() {
		return value;
	}

	public static CameraRotateType valueOfInt(int value) {
		// Scans every constant in turn, so any code other than 0 also ends at the NONE fallback.
		for (CameraRotateType item : values()) {
			if (item.value == value) {
				return item;
			}
		}
		return NONE;
	}
}
