/*
 * Checks the launch path and the main screen. The launcher intent leads to LoadingActivity, which
 * stores a CID, a market URL and a logo file, and after three seconds starts MainActivity and
 * finishes. The main screen's three tabs are each checked by text colour and by the fragment
 * visible under their tag. The back key shows a confirmation dialog: its neutral button keeps the
 * app open, and its positive button finishes the activity and calls Relay's sysDestroy once.
 */
package com.prisavan.viewer.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.TextView;

import com.prisavan.viewer.camera.monitor.R;

import standin.Relay;

/** The start from the launcher to the main screen, its tabs, and leaving the app. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private Application app;

	@Before
	public void setUp() {
		AppTestSupport.freshProcess();
		Relay.addCamera(10001L, "admin", "secret", "Garage");
		app = RuntimeEnvironment.getApplication();
	}

	private ActivityController<LoadingActivity> splash() {
		// The launch intent comes from the manifest, so this checks that LoadingActivity is the
		// launcher entry before building it from that intent.
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(LoadingActivity.class.getName(), launcher.getComponent().getClassName());
		return Robolectric.buildActivity(LoadingActivity.class, launcher).setup();
	}

	private MainActivity main() {
		return AppTestSupport.startApp().get();
	}

	/**
	 * A tab counts as selected when its text, and no other tab's text, has the pressed colour.
	 * idle lets the fragment transaction run before the tag is looked up.
	 */
	private void assertTab(MainActivity main, int selectedText, String fragmentTag) {
		int press = app.getResources().getColor(R.color.main_tab_text_color_press);
		for (int text : new int[] { R.id.find_txt, R.id.cidList_txt, R.id.user_txt }) {
			assertEquals(text == selectedText, ((TextView) main.findViewById(text)).getCurrentTextColor() == press);
		}
		AppTestSupport.idle();
		assertTrue(fragmentTag + " shown", main.getSupportFragmentManager().findFragmentByTag(fragmentTag).isVisible());
	}

	@Test
	public void theSplashSignsInToTheRelayAndGivesWayToTheFindTab() {
		ActivityController<LoadingActivity> splash = splash();
		AppTestSupport.idle();
		// local_cid, in the preferences named by the empty string, holds the CID the relay gave,
		// and it is digits only.
		assertTrue(app.getSharedPreferences("", Context.MODE_PRIVATE).getString("local_cid", "").matches("\\d+"));
		assertEquals("market://details?id=com.prisavan.viewer.camera.monitor",
				app.getSharedPreferences("configInfo", Context.MODE_PRIVATE).getString("market_url", null));
		assertTrue(new File(Environment.getExternalStorageDirectory(), "prisavan_viewer/png/logo_image.jpg").length() > 0);
		// Nothing is started until idleFor moves the clock forward three seconds.
		assertNull("the splash stays 3 s", shadowOf(splash.get()).getNextStartedActivity());

		AppTestSupport.idleFor(3);
		Intent next = shadowOf(splash.get()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.get().isFinishing());
		// MainActivity is built from the very intent the splash started.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		assertTab(main, R.id.find_txt, "findFragment");
	}

	@Test
	public void tappingATabShowsItsPageAndHighlightsIt() {
		MainActivity main = main();
		main.findViewById(R.id.cidList_layout).performClick();
		assertTab(main, R.id.cidList_txt, "cidListFragment");
		main.findViewById(R.id.user_layout).performClick();
		assertTab(main, R.id.user_txt, "aboutFragment");
		assertFalse(main.getSupportFragmentManager().findFragmentByTag("cidListFragment").isVisible());
		main.findViewById(R.id.find_layout).performClick();
		assertTab(main, R.id.find_txt, "findFragment");
	}

	@Test
	public void backAsksBeforeLeavingAndLeavingShutsTheSdkDown() {
		MainActivity main = main();
		// onKeyDown is called directly with a back key-down event, and the dialog it opens is the
		// latest dialog.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.quite_app), shadowOf(ask).getMessage().toString());
		// Neutral is the choice to stay: the activity keeps running and sysDestroyCalls stays 0.
		ask.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		AppTestSupport.idle();
		assertFalse(main.isFinishing());
		assertEquals(0, Relay.sysDestroyCalls);

		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppTestSupport.idle();
		assertTrue(main.isFinishing());
		// Leaving calls sysDestroy exactly once.
		assertEquals(1, Relay.sysDestroyCalls);
	}
}
