/*
 * Reading any answer into this type keeps only code and skips every other key.
 */
package com.http.bean;

/**
 * The return code every server answer carries (see JsonReturnCode).
 */
public class JsonReturn {

	private int code;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}
}
