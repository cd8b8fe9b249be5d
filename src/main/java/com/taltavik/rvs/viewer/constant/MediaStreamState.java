/*
 * Converts media stream state codes 0 to 2 between int and enum by a linear scan over the
 * constants.
 */
package com.taltavik.rvs.viewer.constant;

/**
 * State of a media stream; only CREATED means the stream can be read. An unknown value maps to UNKNOWN, never to null.
 */
public enum MediaStreamState {
	UNKNOWN(0),
	CREATED(1),
	CLOSED(2);

	private final int value;

	private MediaStreamState(int value) {
		this.value = value;
	}

	public int intValue() {
		return value;
	}

	public static MediaStreamState valueOfInt(int value) {
		for (MediaStreamState item : values()) {
			if (item.value == value) {
				return item;
			}
		}
		// A code such as 3 comes back as UNKNOWN, the same as 0.
		return UNKNOWN;
	}
}
