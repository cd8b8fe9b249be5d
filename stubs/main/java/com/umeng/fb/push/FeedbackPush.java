package com.umeng.fb.push;

import android.content.Context;

/**
 * Stand-in for the Umeng feedback SDK's FeedbackPush: there is no push service, so init does
 * nothing.
 */
public class FeedbackPush {

	private static final FeedbackPush INSTANCE = new FeedbackPush();

	private FeedbackPush() {
	}

	public static FeedbackPush getInstance(Context context) {
		return INSTANCE;
	}

	/** Starts listening for feedback replies; does nothing. */
	public void init(boolean debug) {
	}
}
