/*
 * Maps video encodings to native ints; valueOfInt scans all constants, so 1 gives H264 and any
 * other value, such as 7, gives UNKNOWN.
 */
package com.taltavik.rvs.viewer.codec;

/**
 * Video encoding of a stream. An unknown value maps to UNKNOWN, never to null.
 */
public enum VideoType {
	UNKNOWN(0),
	H264(1);

	private final int value;

	private VideoType(int value) {
		this.value = value;
	}

	public int intValue() {
		return value;
	}

	public static VideoType valueOfInt(int value) {
		for (VideoType item : values()) {
			if (item.value == value) {
				return item;
			}
		}
		return UNKNOWN;
	}
}
