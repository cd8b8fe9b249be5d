/*
 * Drives a camera's settings screens from end to end. setUp registers camera 10001 with Relay,
 * gives an account on StandInServer that camera's user and password, starts the app, signs in,
 * opens the camera list tab and waits until the camera's row reads online. openSettings then opens
 * that row's settings menu and waits until the storage and data-usage figures are filled in. Each
 * test steers what the camera answers before it acts, through garage's settings, refuses, ignores
 * and silent fields, and afterwards checks both the screens and garage.settings. nameView lays the
 * window out at a fixed size before every lookup, so that the list has built its rows and
 * findViewWithTag can find them.
 */
package com.prisavan.viewer.camera;

import static com.prisavan.viewer.camera.AppTestSupport.next;
import static com.prisavan.viewer.camera.AppTestSupport.toast;
import static com.prisavan.viewer.camera.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.prisavan.viewer.camera.monitor.R;
import com.prisavan.viewer.camera.view.PieChartView;

import standin.Relay;
import standin.StandInServer;

/** A camera's settings screens, against the camera stand-in's settings. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {
	private ActivityController<MainActivity> main;
	/**
	 * The camera Relay answers as. Tests write its settings before a screen is opened and read
	 * them afterwards, so this map holds the camera's side of every change.
	 */
	private Relay.Camera garage;

	@Before
	public void setUp() throws Exception {
		// Called before the camera and the account are added, so whatever it resets cannot wipe
		// them.
		AppTestSupport.freshProcess();
		garage = Relay.addCamera(10001L, "admin", "secret1", "Garage");
		// The account's camera map uses the CID as a string key and holds the same user and
		// password pair that garage was added with, so the signed-in app can open a session to it.
		StandInServer.addAccount("ann@mail.example", "pw1", "Ann").cameras.put("10001", new String[] { "admin", "secret1" });
		main = AppTestSupport.startApp();
		AppTestSupport.signIn(main, "ann@mail.example", "pw1");
		// Switches to the camera list tab, the only place where the camera rows appear.
		main.get().findViewById(R.id.cidList_layout).performClick();
		// Ready means three things hold at once: Relay has a session for 10001, the row has been
		// laid out, and the row's status text equals the online string. openSettings depends on
		// all three.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Relay.hasSession(10001L) && nameView() != null
						&& main.get().getString(R.string.member_cid_status_isonline).equals(
								((TextView) ((View) nameView().getParent()).findViewById(R.id.avs_status_txt)).getText().toString());
			}
		});
	}

	private View nameView() {
		View decor = main.get().getWindow().getDecorView();
		// An exact 480x1600 measure and layout give the list a size, so it creates rows for its
		// current data. Until then findViewWithTag returns null, which the wait in setUp
		// tolerates.
		decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 480, 1600);
		// The name view is tagged "name" plus the CID. Its parent holds the status text, and its
		// grandparent is the whole row.
		return main.get().findViewById(R.id.athome_server_list_view).findViewWithTag("name10001");
	}

	/** The row's settings button: the settings screen, once the camera's values arrived. */
	private CidAllSettingMenuActivity openSettings() throws Exception {
		// The grandparent of the name view is the row that holds the edit and settings buttons.
		View row = (View) nameView().getParent().getParent();
		// Edit is clicked before settings, in the same order a user opens the row's controls.
		row.findViewById(R.id.edit_avs_layout).performClick();
		row.findViewById(R.id.setting_layout).performClick();
		// next gives the controller of the activity that main started, so menu is the settings
		// screen that was just launched.
		final CidAllSettingMenuActivity menu = next(main.get(), CidAllSettingMenuActivity.class).get();
		// Both figures being non-empty marks that the camera's replies have arrived, so callers
		// can read them without racing the reply.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) menu.findViewById(R.id.capacity_size)).length() > 0
						&& ((TextView) menu.findViewById(R.id.flow_size)).length() > 0;
			}
		});
		return menu;
	}

	/**
	 * The ids passed here are ToggleButtons; any other view would fail the cast.
	 */
	private static boolean checked(Activity activity, int id) {
		return ((ToggleButton) activity.findViewById(id)).isChecked();
	}

	@Test
	public void eachSwitchShowsAndChangesTheCamerasSetting() throws Exception {
		// Sound starts off, so that switch is seen unchecked and the loop flips at least one
		// setting from off to on.
		garage.settings.put("sound", "off");
		CidAllSettingMenuActivity menu = openSettings();
		assertFalse(checked(menu, R.id.sound_record_switch));
		// The capacity text pairs a figure with the 7600MB total, and the data text shows 20.00M.
		// The same numbers reappear on the detail screens in a later test.
		assertEquals("3400MB/7600MB", ((TextView) menu.findViewById(R.id.capacity_size)).getText().toString());
		assertEquals("20.00M", ((TextView) menu.findViewById(R.id.flow_size)).getText().toString());
		// switches and settings are parallel arrays: index i pairs a switch id with the key garage
		// keeps for it, so the two orders must match.
		int[] switches = { R.id.auto_video_switch, R.id.sound_record_switch, R.id.indicator_light_switch, R.id.power_sound_switch,
				R.id.park_security_switch };
		String[] settings = { "loopVideo", "sound", "indicateorLight", "warningTone", "parking" };
		for (int i = 0; i < switches.length; i++) {
			String before = garage.settings.get(settings[i]);
			// Reset so that the wait below matches this click's toast and not the one from the
			// previous round.
			ShadowToast.reset();
			menu.findViewById(switches[i]).performClick();
			// The success toast shows that the reply arrived. Only after it are garage and the
			// switch compared.
			waitFor(toast(menu, R.string.setting_page_success));
			// Each click flips the setting: "on" becomes "off", and any other value becomes "on".
			String after = before.equals("on") ? "off" : "on";
			assertEquals(settings[i], after, garage.settings.get(settings[i]));
			assertEquals(after.equals("on"), checked(menu, switches[i]));
		}
	}

	@Test
	public void aRefusedChangeOrNoAnswerTurnsTheSwitchBack() throws Exception {
		CidAllSettingMenuActivity menu = openSettings();
		// refuses makes garage reject a change to this key, so the app has to put the switch back
		// itself.
		garage.refuses.add("indicateorLight");
		menu.findViewById(R.id.indicator_light_switch).performClick();
		waitFor(toast(menu, R.string.setting_page_failed));
		// The light started on, the click unchecked it, and the refused reply checked it again;
		// garage still holds "on".
		assertTrue(checked(menu, R.id.indicator_light_switch));
		assertEquals("on", garage.settings.get("indicateorLight"));

		// With silent set, garage answers nothing, so only the screen's timeout can turn the
		// switch back.
		garage.silent = true;
		menu.findViewById(R.id.power_sound_switch).performClick();
		// The click unchecks the switch at once, before any answer could come.
		assertFalse(checked(menu, R.id.power_sound_switch));
		// Twelve seconds of idle time run past the reply timeout. The screen then shows the
		// overtime toast and checks the switch again.
		AppTestSupport.idleFor(12);
		assertEquals(menu.getString(R.string.setting_page_overtime), ShadowToast.getTextOfLatestToast());
		assertTrue(checked(menu, R.id.power_sound_switch));
	}

	@Test
	public void settingsThatNeverArriveCloseTheScreen() throws Exception {
		// With garage silent the settings never load, so the openSettings wait cannot be used and
		// the screen is opened by hand.
		garage.silent = true;
		View row = (View) nameView().getParent().getParent();
		row.findViewById(R.id.edit_avs_layout).performClick();
		row.findViewById(R.id.setting_layout).performClick();
		CidAllSettingMenuActivity menu = next(main.get(), CidAllSettingMenuActivity.class).get();
		// After waiting with no answers, the screen finishes itself and shows the overtime toast.
		AppTestSupport.idleFor(12);
		assertTrue(menu.isFinishing());
		assertEquals(menu.getString(R.string.setting_page_overtime), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theLoadingDialogWaitsForTheSettingsNotTheStorageSpace() throws Exception {
		// Only getAvsDataReq goes unanswered while the storage request is still answered. That is
		// why capacity is filled at once while the loading dialog keeps showing.
		garage.ignores.add("getAvsDataReq");
		View row = (View) nameView().getParent().getParent();
		row.findViewById(R.id.edit_avs_layout).performClick();
		row.findViewById(R.id.setting_layout).performClick();
		CidAllSettingMenuActivity menu = next(main.get(), CidAllSettingMenuActivity.class).get();
		assertEquals("3400MB/7600MB", ((TextView) menu.findViewById(R.id.capacity_size)).getText().toString());
		assertTrue(ShadowDialog.getLatestDialog().isShowing()); // the switches have no values yet
		AppTestSupport.idleFor(12);
		// The one unanswered settings request is enough for the screen to close once the timeout
		// passes.
		assertTrue(menu.isFinishing());
	}

	@Test
	public void theVideoQualityIsSavedOnTheCamera() throws Exception {
		CidAllSettingMenuActivity menu = openSettings();
		menu.findViewById(R.id.quality_layout).performClick();
		SettingVideoQualityActivity quality = next(menu, SettingVideoQualityActivity.class).get();
		SeekBar size = (SeekBar) quality.findViewById(R.id.remote_size);
		// Progress 2 is the position of the quality garage starts with, which the label shows as
		// 1920x1080.
		assertEquals(2, size.getProgress());
		assertEquals("1920x1080", ((TextView) quality.findViewById(R.id.remote_video_size)).getText().toString());
		size.setProgress(0);
		// The listener is called directly with fromUser true, as a drag by the user would call it,
		// so that the screen updates its size label.
		shadowOf(size).getOnSeekBarChangeListener().onProgressChanged(size, 0, true);
		assertEquals("800x480", ((TextView) quality.findViewById(R.id.remote_video_size)).getText().toString());
		quality.findViewById(R.id.action_save).performClick();
		waitFor(toast(quality, R.string.setting_page_success));
		// Save sends the chosen quality, and the exact string garage then stores is checked.
		assertEquals("0a42a4", garage.settings.get("quality"));
	}

	@Test
	public void theCollisionSensitivityIsSavedAndRemembered() throws Exception {
		CidAllSettingMenuActivity menu = openSettings();
		menu.findViewById(R.id.sensitivity_layout).performClick();
		SettingSensitivity sensitivity = next(menu, SettingSensitivity.class).get();
		ListView levels = (ListView) sensitivity.findViewById(R.id.sensitivity_list);
		// performItemClick needs a row view, a position and an id. The adapter builds the view for
		// position 3, the fourth level, and the id given is 3 as well.
		levels.performItemClick(levels.getAdapter().getView(3, null, levels), 3, 3);
		waitFor(toast(sensitivity, R.string.setting_page_success));
		assertEquals("high", garage.settings.get("touchSensitivity"));
		// The chosen level is also kept locally under touch_sensitivity_value, in the preferences
		// named by the empty string, as its position 3.
		assertEquals(3, sensitivity.getSharedPreferences("", 0).getInt("touch_sensitivity_value", 0));
		// A row view newly built by the adapter for position 3 shows its radio checked, so the
		// choice survives rebuilding the row.
		assertTrue(((RadioButton) levels.getAdapter().getView(3, null, levels).findViewById(R.id.radio_btn)).isChecked());
	}

	@Test
	public void storageDataUsageAndFirmwareShowTheCamerasFigures() throws Exception {
		CidAllSettingMenuActivity menu = openSettings();
		menu.findViewById(R.id.capacity_layout).performClick();
		QueryStorageSpaceActivity storage = next(menu, QueryStorageSpaceActivity.class).get();
		// The storage screen shows the locked space and the total as separate figures: 1200MB and
		// 7600MB.
		assertEquals("1200MB", ((TextView) storage.findViewById(R.id.lock_space_value_tv)).getText().toString());
		assertEquals("7600MB", ((TextView) storage.findViewById(R.id.total_space_value_tv)).getText().toString());
		PieChartView chart = (PieChartView) storage.findViewById(R.id.pieChartView);
		// The chart is drawn into a square bitmap as wide as the screen, and the pixel checks
		// below sample around its centre.
		int width = storage.getResources().getDisplayMetrics().widthPixels;
		Bitmap drawn = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
		chart.draw(new Canvas(drawn));
		// The locked slice starts straight down and turns clockwise; the rest is overwritable.
		double locked = Math.toRadians(90 + 360 * 1200 / 7600.0 / 2);
		int c = width / 2;
		// Points an eighth of the width from the centre are sampled. The test holds only while
		// they lie inside the pie.
		int r = width / 8;
		// The point in the middle of the locked slice must have the locked colour.
		assertEquals(0xFF48484E, drawn.getPixel(c + (int) (r * Math.cos(locked)), c + (int) (r * Math.sin(locked))));
		// Straight up from the centre is at 270 degrees, outside the locked span of about 90 to
		// 147 degrees, so it must have the other colour.
		assertEquals(0xFF00B4CD, drawn.getPixel(c, c - r));
		// Release space first asks for confirmation. The positive button, followed by idle, starts
		// the album.
		storage.findViewById(R.id.release_space_layout).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppTestSupport.idle();
		assertEquals(MyAlbumActivity.class.getName(), shadowOf(storage).getNextStartedActivity().getComponent().getClassName());

		// The data-usage screen is opened from the same menu. Its used figure matches the menu's
		// 20.00M, and the Wi-Fi figure is 16.00M.
		menu.findViewById(R.id.flow_layout).performClick();
		FlowStatisticsActivity flow = next(menu, FlowStatisticsActivity.class).get();
		assertEquals("20.00M", ((TextView) flow.findViewById(R.id.used_flow_value_tv)).getText().toString());
		assertEquals("16.00M", ((TextView) flow.findViewById(R.id.wifi_flow_value_tv)).getText().toString());

		menu.findViewById(R.id.upgrade_layout).performClick();
		FirmwareVersionInfoActivity firmware = next(menu, FirmwareVersionInfoActivity.class).get();
		// The firmware screen shows the hardware and device version strings exactly as garage
		// reports them.
		assertEquals("HW-2.1", ((TextView) firmware.findViewById(R.id.device_hardware_version_value)).getText().toString());
		assertEquals("DEV10001", ((TextView) firmware.findViewById(R.id.device_version_value)).getText().toString());
	}

	@Test
	public void aFactoryResetPutsTheCameraBackToItsDefaults() throws Exception {
		// Values are planted before the screen opens, so the reset has something to put back.
		garage.settings.put("parking", "on");
		garage.settings.put("quality", "0000000");
		CidAllSettingMenuActivity menu = openSettings();
		menu.findViewById(R.id.reset_factory_layout).performClick();
		// The first click only reveals the confirm item. The reset itself is the click on
		// factory_reset_tv.
		assertEquals(View.VISIBLE, menu.findViewById(R.id.factory_reset_item).getVisibility());
		menu.findViewById(R.id.factory_reset_tv).performClick();
		// The menu finishes as soon as the reset is sent. Idle then lets garage handle the request
		// before its settings are read.
		assertTrue(menu.isFinishing());
		AppTestSupport.idle();
		assertEquals("off", garage.settings.get("parking"));
		// After the reset, parking is "off" and quality is the string garage resets it to.
		assertEquals("2a42a4", garage.settings.get("quality"));
	}
}
