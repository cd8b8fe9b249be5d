/*
 * Turns text into a 16-character lowercase hex key. Its UTF-8 bytes go through MD5, and only hex
 * digits 8 to 23 of the 32 are kept, which are digest bytes 4 to 11.
 */
package com.download;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests for cache file names.
 */
public class MD5Util {
	/**
	 * @return the middle 16 hex digits of the text's MD5
	 */
	public static String md5To16(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")))) {
				// & 0xff reads the byte as unsigned, so -1 prints as ff rather than as a
				// sign-extended value.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.substring(8, 24);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
