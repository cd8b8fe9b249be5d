/*
 * Converts relay login error codes between int and enum; code 0 is NOERR and code 1 is AUTHFAILED.
 */
package com.taltavik.rvs.viewer.constant;

/**
 * Why a relay login failed; NOERR when it did not. An unknown value maps to NOERR, never to null.
 */
public enum LoginError {
	NOERR(0),
	AUTHFAILED(1);

	private final int value;

	private LoginError(int value) {
		this.value = value;
	}

	public int intValue() {
		return value;
	}

	public static LoginError valueOfInt(int value) {
		for (LoginError item : values()) {
			if (item.value == value) {
				return item;
			}
		}
		// A code such as 5 therefore comes back as NOERR, the same as 0.
		return NOERR;
	}
}
