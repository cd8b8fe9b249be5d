/*
 * Converts Wi-Fi encryption codes between int and enum; NONE, code 0, is the only constant.
 */
package com.taltavik.rvs.viewer.constant;

/**
 * Encryption of a Wi-Fi network a camera joins. An unknown value maps to NONE, never to null.
 */
public enum RvsWifiEncryptType {
	NONE(0);

	private final int value;

	private RvsWifiEncryptType(int value) {
		this.value = value;
	}

	public int intValue() {
		return value;
	}

	public static RvsWifiEncryptType valueOfInt(int value) {
		// With a single constant, every lookup returns NONE, whether the code matched or not.
		for (RvsWifiEncryptType item : values()) {
			if (item.value == value) {
				return item;
			}
		}
		return NONE;
	}
}
