/*
 * A lazily made singleton, created without locking, whose only check goes through
 * FileUtil.checkSDCard.
 */
package com.prisavan.viewer.camera.utils;

/**
 * Whether external storage is there.
 */
public class SDCarkUtil {
	private static SDCarkUtil instance;

	public static SDCarkUtil getInstance() {
		if (instance == null) {
			instance = new SDCarkUtil();
		}
		return instance;
	}

	public boolean hasSDCard() {
		return FileUtil.checkSDCard();
	}
}
