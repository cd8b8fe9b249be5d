/*
 * One static encoder with no state.
 */
package com.prisavan.viewer.camera.utils;

import java.nio.charset.Charset;

/**
 * Encodings of the user id for the find, report and integral servers.
 */
public class SHAEncrypt {
	/**
	 * @return the lower-case hex of the text's UTF-8 bytes; "" for null
	 */
	public static String bin2hex(String text) {
		if (text == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (byte b : text.getBytes(Charset.forName("UTF-8"))) {
			// & 0xff makes the byte unsigned, so each byte gives exactly two digits: "A" gives 41
			// and "é" gives c3a9.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
