package com.umeng.analytics;

/**
 * Stand-in for the Umeng analytics SDK's AnalyticsConfig: nothing is sent, so there is nothing to
 * configure.
 */
public class AnalyticsConfig {

	private AnalyticsConfig() {
	}

	/** Encryption of the reports; ignored. */
	public static void enableEncrypt(boolean enable) {
	}
}
