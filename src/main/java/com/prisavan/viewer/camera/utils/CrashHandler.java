/*
 * Once set as a thread's uncaught exception handler, it logs the thread name and stack trace, then
 * kills its own process.
 */
package com.prisavan.viewer.camera.utils;

import android.util.Log;

/**
 * Logs an uncaught exception and ends the process.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e("CrashHandler", "uncaught exception in " + thread.getName(), ex);
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(1);
	}
}
