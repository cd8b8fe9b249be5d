/*
 * Maps stream audio encodings to the ints native code uses; valueOfInt scans all constants, so 1
 * gives PCM16 and 5 gives UNKNOWN.
 */
package com.taltavik.rvs.viewer.codec;

/**
 * Audio encoding of a stream. An unknown value maps to UNKNOWN, never to null.
 */
public enum AudioType {
	UNKNOWN(0),
	PCM16(1);

	private final int value;

	private AudioType(int value) {
		this.value = value;
	}

	public int intValue() {
		return value;
	}

	public static AudioType valueOfInt(int value) {
		for (AudioType item : values()) {
			if (item.value == value) {
				return item;
			}
		}
		return UNKNOWN;
	}
}
