package com.umeng.fb;

import java.util.ArrayList;
import java.util.List;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

/**
 * Stand-in for the Umeng feedback SDK's FeedbackAgent: there is no feedback service, so syncing
 * fetches nothing, and the feedback screen is a plain dialog whose sent texts stay here.
 */
public class FeedbackAgent {
	/** The texts sent from the feedback screen, oldest first. */
	public static final List<String> sent = new ArrayList<String>();

	private final Context context;

	public FeedbackAgent(Context context) {
		this.context = context;
	}

	/** Fetches replies from the feedback service; does nothing. */
	public void sync() {
	}

	/** Opens the feedback screen: a text field and a send button. */
	public void startFeedbackActivity() {
		final EditText text = new EditText(context);
		new AlertDialog.Builder(context).setTitle("Feedback").setView(text)
				.setPositiveButton("Send", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						synchronized (sent) {
							sent.add(text.getText().toString());
						}
					}
				}).show();
	}
}
