package com.umeng.fb;

import android.content.Context;

/**
 * Stand-in for the Umeng feedback SDK's FeedbackAgent: there is no feedback service, so syncing
 * fetches nothing and no feedback screen is opened.
 */
public class FeedbackAgent {

	public FeedbackAgent(Context context) {
	}

	/** Fetches replies from the feedback service; does nothing. */
	public void sync() {
	}

	/** Opens the feedback screen; does nothing. */
	public void startFeedbackActivity() {
	}
}
