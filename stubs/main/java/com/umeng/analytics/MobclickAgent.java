package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for the Umeng analytics SDK's MobclickAgent: session and event calls do nothing, since
 * the app has no analytics service to report to.
 */
public class MobclickAgent {

	private MobclickAgent() {
	}

	/** Session start of a page; ignored. */
	public static void onResume(Context context) {
	}

	/** Session end of a page; ignored. */
	public static void onPause(Context context) {
	}

	/** A counted event; ignored. */
	public static void onEvent(Context context, String eventId) {
	}
}
