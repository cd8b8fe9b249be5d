package com.taltavik.rvs.viewer;

import com.taltavik.rvs.jni.NativeBlowfish;

/**
 * 
 * BlowFish加/解密算法
 * 
 */
public final class Blowfish {

    private static final String TAG = "Blowfish";

    private static NativeBlowfish nativeBlowfish;

    private static Blowfish instance;

    /**
     * The NativeBlowfish is created only here, so it exists once the first getBlowfish call
     * returns.
     */
    private Blowfish() {

        nativeBlowfish = new NativeBlowfish();
    }

    public static Blowfish getBlowfish() {

        if (instance == null) {
            instance = new Blowfish();
        }
        return instance;

    }

    /**
     * 加密
     * @param src
     * @param det
     * @return -1 if src or det is null
     */
    public int encrypt(byte[] src, byte[] det) {

        // A null array never reaches native code; -1 reports it instead.
        if (src != null && det != null) {
        	
            return nativeBlowfish.encrypt(src, det);
        }
        else {
            return -1;
        }

    }

    /**
     * 解密
     * @param src
     * @param det
     * @return -1 if src or det is null
     */
    public int decrypt(byte[] src, byte[] det) {
        // Same null guard as encrypt; the native status is otherwise returned unchanged.
        if (src != null && det != null) {
        	
            return nativeBlowfish.decrypt(src, det);
        }
        else {
            return -1;
        }
    }
}
