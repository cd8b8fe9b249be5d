/*
 * Finishes the activity a fixed delay after the last onActivity call; each call cancels the
 * pending task and schedules a new one on a single daemon thread. The finish itself is posted to
 * the UI thread. shutdown cancels the task and stops the executor, after which onActivity does
 * nothing.
 */
package com.zxing.scan.decoding;

import android.app.Activity;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/** Finishes the activity after some minutes without activity. */
public final class InactivityTimer {

	private static final long INACTIVITY_DELAY_MINUTES = 5L;

	private final Activity activity;
	private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(
			new ThreadFactory() {
				@Override
				public Thread newThread(Runnable runnable) {
					Thread thread = new Thread(runnable, "InactivityTimer");
					// A daemon thread, so the timer does not keep the process alive.
					thread.setDaemon(true);
					return thread;
				}
			});
	private ScheduledFuture<?> pending;

	public InactivityTimer(Activity activity) {
		this.activity = activity;
		// The countdown starts as soon as the timer is built.
		onActivity();
	}

	/** Restarts the countdown. */
	public synchronized void onActivity() {
		cancel();
		// After shutdown, scheduling would throw RejectedExecutionException, so it is skipped.
		if (!executor.isShutdown()) {
			pending = executor.schedule(new Runnable() {
				@Override
				public void run() {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							activity.finish();
						}
					});
				}
			}, INACTIVITY_DELAY_MINUTES, TimeUnit.MINUTES);
		}
	}

	public synchronized void shutdown() {
		cancel();
		// shutdownNow also drops any queued tasks.
		executor.shutdownNow();
	}

	private void cancel() {
		if (pending != null) {
			// Passing true interrupts the task if it has already started running.
			pending.cancel(true);
			pending = null;
		}
	}
}
