/*
 * Shared steps for the app's Robolectric tests. freshProcess clears Relay, StandInServer and the
 * app's static singletons, and must run before startApp in each test. startApp and next build
 * activities from the intent the previous one started, and signIn walks the login screen from the
 * Me tab. waitFor, idle and idleFor drive the paused main looper while other threads answer, and
 * pull sends a three-event touch gesture to a list.
 */
package com.prisavan.viewer.camera;

import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import android.os.Looper;

import com.prisavan.viewer.camera.Communication.AtHomeCommunication;
import com.prisavan.viewer.camera.Communication.CidBindStreamer;
import com.prisavan.viewer.camera.command.CmdSetHandler;
import com.prisavan.viewer.camera.dao.CIdOperationToDb;
import com.prisavan.viewer.camera.monitor.R;
import com.prisavan.viewer.camera.data.CidListViewAdapter;
import com.prisavan.viewer.camera.utils.Constants;
import com.prisavan.viewer.camera.utils.ImageLoader;
import com.prisavan.viewer.camera.utils.PngListImage;
import com.prisavan.viewer.camera.utils.VideoListImage;
import com.taltavik.cbp.CbpSys;
import com.taltavik.rvs.viewer.Viewer;

import standin.Relay;
import standin.StandInServer;

/**
 * Robolectric keeps the app's static state from one test to the next in the same sandbox, while
 * each test gets a new application: this puts the app back to a fresh process's state.
 */
public final class AppTestSupport {
	private AppTestSupport() {
	}

	public static void freshProcess() {
		// Relay and StandInServer lose the previous test's cameras and accounts before the server
		// base is set again.
		Relay.reset();
		StandInServer.reset();
		pointAtStandInServer();
		((Map<?, ?>) ReflectionHelpers.getStaticField(CbpSys.class, "callbacks")).clear();
		// Each listed class's static instance becomes null, so its next use builds one for the new
		// application; CbpSys's callbacks map above is cleared in place rather than replaced.
		for (Class<?> singleton : new Class<?>[] { Viewer.class, AtHomeCommunication.class, CidBindStreamer.class,
				CIdOperationToDb.class, PngListImage.class, VideoListImage.class }) {
			ReflectionHelpers.setStaticField(singleton, "instance", null);
		}
		ReflectionHelpers.setStaticField(CmdSetHandler.class, "cmdSetHandler", null);
		ReflectionHelpers.setStaticField(CIdOperationToDb.class, "info_db", null);
		ReflectionHelpers.setStaticField(ImageLoader.class, "imageLoader", null);
		// Static connection state goes back to its starting values; CidListViewAdapter's shared
		// avsList is cleared in place.
		AtHomeCommunication.connectStatus = 0;
		CidListViewAdapter.avsList.clear();
		Constants.connectCid = "1000";
		// The phone's storage is mounted, and its media player plays the app's sounds.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Every data source gets an empty MediaInfo, so the shadow player has info for any sound
		// the app sets.
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo();
			}
		});
	}

	/** Points the app's server bases at the stand-in server, as the host does after the application is created. */
	public static void pointAtStandInServer() {
		try {
			// start gives the server's base address, used for all three server bases; an
			// IOException becomes unchecked so callers need no throws clause.
			String base = StandInServer.start();
			Constants.userAuthenticationIP = base;
			Constants.findServerIP = base;
			Constants.illegalReportServerIP = base;
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Starts the app from its launcher and lets the splash pass to the main screen. */
	public static ActivityController<MainActivity> startApp() {
		Application app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity splash = Robolectric.buildActivity(LoadingActivity.class, launcher).setup().get();
		// Moves the clock three seconds so the splash starts its next activity, which becomes the
		// returned main screen.
		idleFor(3);
		return Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
	}

	/** Builds the activity the given one started last, as Android would. */
	public static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
		// getNextStartedActivity consumes the intent; if nothing was started it is null and the
		// next line throws NullPointerException.
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (!intent.getComponent().getClassName().equals(type.getName())) {
			throw new AssertionError("started " + intent.getComponent().getClassName());
		}
		// setup takes the activity through create, start and resume to a visible state.
		return Robolectric.buildActivity(type, intent).setup();
	}

	/** Signs in from the Me tab with e-mail and password, as the user does. */
	public static void signIn(ActivityController<MainActivity> main, String email, String password) throws Exception {
		main.get().findViewById(R.id.user_layout).performClick();
		// Lets the Me tab show before its top row is clicked.
		idle();
		main.get().findViewById(R.id.top_layout).performClick();
		UserAccountLoginActivity login = next(main.get(), UserAccountLoginActivity.class).get();
		((EditText) login.findViewById(R.id.emailaccount)).setText(email);
		((EditText) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.server_login).performClick();
		// The login screen finishes once the server has accepted the account.
		waitFor(finishing(login));
	}

	public static Callable<Boolean> finishing(final Activity activity) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return activity.isFinishing();
			}
		};
	}

	/** Whether the latest toast shows the given text. */
	public static Callable<Boolean> toast(final Activity activity, final int text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return activity.getString(text).equals(ShadowToast.getTextOfLatestToast());
			}
		};
	}

	/** Runs the main looper until the condition holds, while the app's worker threads and the stand-ins answer. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// Ten seconds of wall-clock time; the condition is checked before any sleep, so one
		// already true returns without running the looper, and exceptions from call propagate.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
			idle();
		}
	}

	/** Runs the main looper, its clock moved on by the given seconds. */
	public static void idleFor(int seconds) {
		// Runs tasks due up to the moved clock, e.g. a task posted with a 2000 ms delay runs on
		// idleFor(3).
		shadowOf(Looper.getMainLooper()).idleFor(seconds, TimeUnit.SECONDS);
	}

	/** The android.webkit view behind a web view of the app, which the host renders. */
	public static WebView webkit(View webView) {
		// Descends through first children until a WebView; a view that is neither a WebView nor a
		// ViewGroup throws ClassCastException.
		while (!(webView instanceof WebView)) {
			webView = ((ViewGroup) webView).getChildAt(0);
		}
		return (WebView) webView;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A finger's pull on a list: from its end upwards (the next page), or from its top downwards (a reload). */
	public static void pull(ListView list, boolean fromEnd) {
		// All three events share down time t, are 50 ms apart and sit at x 100; fromEnd moves y
		// from 800 to 10, a finger going up, and otherwise from 10 to 800.
		long t = SystemClock.uptimeMillis();
		float from = fromEnd ? 800 : 10;
		float to = fromEnd ? 10 : 800;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, from, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, to, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, to, 0));
	}
}
