/*
 * Reads the device's default locale to give the relay a language code.
 */
package com.taltavik.rvs.viewer.util;

import java.util.Locale;

/**
 * Device helpers of the viewer SDK.
 */
public final class AppUtil {
	private AppUtil() {
	}

	/**
	 * @return the language the relay should answer in, the device's language code such as "en"
	 */
	public static String getDefaultRvsLanguage() {
		// Reads the default locale at call time, so a locale change shows up on the next call.
		return Locale.getDefault().getLanguage();
	}
}
