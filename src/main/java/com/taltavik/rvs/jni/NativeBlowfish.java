/*
 * Declares native encrypt and decrypt calls, each taking a source and a destination byte array.
 */
package com.taltavik.rvs.jni;

public class NativeBlowfish {
	public native int encrypt(byte[] src,byte[] dest);
	public native int decrypt(byte[] src,byte[] dest);
}
