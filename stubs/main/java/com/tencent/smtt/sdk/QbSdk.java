package com.tencent.smtt.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Tencent X5 (TBS) QbSdk: there is no X5 core to load, since the stand-in web
 * view runs on the platform's android.webkit, which is always ready.
 */
public class QbSdk {

	/** Told when the web core and the web view are ready. */
	public interface PreInitCallback {

		void onViewInitFinished();

		void onCoreInitFinished();
	}

	private QbSdk() {
	}

	/** Whether the X5 core is loaded; it never is. */
	public static boolean isTbsCoreInited() {
		return false;
	}

	/** Reports on the main looper that the core, then the view, are ready. */
	public static void preInit(Context context, final PreInitCallback callback) {
		if (callback == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				callback.onCoreInitFinished();
				callback.onViewInitFinished();
			}
		});
	}
}
