/*
 * Checks the violation-report service and the Me tab's rows under Robolectric. setUp registers
 * camera 10001 with Relay, gives the StandInServer account that camera and signs in.
 * cameraButtons() then opens the Cameras tab, waits until the camera's row reads online and opens
 * its buttons. Binding, reports and points are checked against what StandInServer stores, keyed by
 * hexUid(). The Me tab test follows each row to the intent or activity it starts.
 */
package com.prisavan.viewer.camera;

import static com.prisavan.viewer.camera.AppTestSupport.next;
import static com.prisavan.viewer.camera.AppTestSupport.toast;
import static com.prisavan.viewer.camera.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.prisavan.viewer.camera.monitor.R;
import com.prisavan.viewer.camera.utils.CommUtil;
import com.prisavan.viewer.camera.utils.ConfigSetting;
import com.prisavan.viewer.camera.utils.SHAEncrypt;
import com.umeng.fb.FeedbackAgent;

import standin.Relay;
import standin.StandInServer;

/** The violation-report service (binding a camera, my reports, my points) and the Me tab's links. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReportsAndLinksTest {
	/**
	 * Controller of the signed-in main screen; it is also the context for strings and preferences.
	 */
	private ActivityController<MainActivity> main;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.freshProcess();
		Relay.addCamera(10001L, "admin", "secret1", "Garage");
		StandInServer.addAccount("ann@mail.example", "pw1", "Ann").cameras.put("10001", new String[] { "admin", "secret1" });
		main = AppTestSupport.startApp();
		AppTestSupport.signIn(main, "ann@mail.example", "pw1");
	}

	/** The uid the app sends the violation-report service: the user's id, hex-encoded. */
	private String hexUid() {
		// The stored uid is decrypted with CommUtil.blowfishDecrypt and then hex-encoded with
		// SHAEncrypt.bin2hex; StandInServer's bindings and points are compared against this form.
		return SHAEncrypt.bin2hex(CommUtil.blowfishDecrypt(main.get().getSharedPreferences("", 0).getString("uid", "")));
	}

	/** Cameras tab: the camera's row once it is online, opened to show its buttons. */
	private View cameraButtons() throws Exception {
		main.get().findViewById(R.id.cidList_layout).performClick();
		AppTestSupport.idle();
		final ListView list = ((PullToRefreshListView) main.get().findViewById(R.id.athome_server_list_view)).getRefreshableView();
		// Each poll lays the window out at 480x1600 so the list builds its rows, then requires the
		// name view to exist and its row's status text to read online.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				View decor = main.get().getWindow().getDecorView();
				decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
						View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
				decor.layout(0, 0, 480, 1600);
				View name = list.findViewWithTag("name10001");
				return name != null && main.get().getString(R.string.member_cid_status_isonline)
						.equals(((TextView) ((View) name.getParent()).findViewById(R.id.avs_status_txt)).getText().toString());
			}
		});
		// The name's parent is the row; edit_avs_layout opens its buttons, and the row's parent,
		// which is returned, holds them.
		View row = (View) list.findViewWithTag("name10001").getParent();
		row.findViewById(R.id.edit_avs_layout).performClick();
		return (View) row.getParent();
	}

	private static View dialogView(int id) {
		// Gives the latest dialog's root view, reached through any view id known to be inside it.
		return ShadowDialog.getLatestDialog().findViewById(id).getRootView();
	}

	/**
	 * Sets the text directly, without key events.
	 */
	private static void type(View dialog, int id, String text) {
		((EditText) dialog.findViewById(id)).setText(text);
	}

	/** Taps the camera's bind button and waits for the binding form. */
	private static View openBindDialog(View buttons) throws Exception {
		// The form is awaited rather than expected at once, because the bind button shows it only
		// after work that doesn't finish within the click.
		buttons.findViewById(R.id.bind_layout).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
			}
		});
		return dialogView(R.id.id_card_et);
	}

	@Test
	public void aCameraIsBoundToItsOwnerAndUnbound() throws Exception {
		View buttons = cameraButtons();
		View bind = openBindDialog(buttons);
		type(bind, R.id.name_et, "Ann Lee");
		bind.findViewById(R.id.submit_btn).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing()); // the ID card number is missing
		// Submitting with the ID card number empty keeps the form open and moves focus to that
		// field.
		assertTrue(bind.findViewById(R.id.id_card_et).hasFocus());
		type(bind, R.id.id_card_et, "110101199001011234");
		type(bind, R.id.phone_number_et, "13800000000");
		type(bind, R.id.car_number_et, "A12345");
		type(bind, R.id.email_et, "ann@mail.example");
		type(bind, R.id.account_et, "ann");
		bind.findViewById(R.id.submit_btn).performClick();
		waitFor(toast(main.get(), R.string.cid_cell_bind_success));
		// StandInServer keeps bindings by camera id; the uid sent is hexUid(), and the car number
		// goes as licenseno.
		JSONObject owner = StandInServer.bindings.get("10001");
		assertEquals(hexUid(), owner.getString("uid"));
		assertEquals("A12345", owner.getString("licenseno"));

		// Bound to this user: confirm, then the ID card number it was bound with.
		ShadowToast.reset();
		// On a camera bound to this user, bind first asks in an AlertDialog, then shows the form
		// with only the ID card number needed to unbind.
		buttons.findViewById(R.id.bind_layout).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing();
			}
		});
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppTestSupport.idle();
		View unbind = dialogView(R.id.id_card_et);
		type(unbind, R.id.id_card_et, "110101199001011234");
		unbind.findViewById(R.id.submit_btn).performClick();
		waitFor(toast(main.get(), R.string.cid_cell_unbind_success));
		assertTrue(StandInServer.bindings.isEmpty());

		// A binding held under another uid makes the bind button show only the
		// bound-to-another-user toast.
		StandInServer.bindings.put("10001", new JSONObject().put("uid", "6f74686572").put("identityno", "1"));
		buttons.findViewById(R.id.bind_layout).performClick();
		waitFor(toast(main.get(), R.string.cid_cell_bind_on_other_user));
	}

	@Test
	public void aBindingAnsweredAfterTheUserLeftStillShowsItsResult() throws Exception {
		View buttons = cameraButtons();
		View bind = openBindDialog(buttons);
		String[] details = { "110101199001011234", "Ann Lee", "13800000000", "A12345", "ann@mail.example", "ann" };
		int[] fields = { R.id.id_card_et, R.id.name_et, R.id.phone_number_et, R.id.car_number_et, R.id.email_et, R.id.account_et };
		for (int i = 0; i < fields.length; i++) {
			type(bind, fields[i], details[i]);
		}
		synchronized (StandInServer.class) { // the service answers once the user has left
			bind.findViewById(R.id.submit_btn).performClick();
			// The main activity is paused, stopped and destroyed before the lock is released; the
			// success toast and the stored binding are checked afterwards.
			main.pause().stop().destroy();
		}
		waitFor(toast(main.get(), R.string.cid_cell_bind_success));
		assertEquals(hexUid(), StandInServer.bindings.get("10001").getString("uid"));
	}

	@Test
	public void myReportsShowTheUsersPage() throws Exception {
		main.get().findViewById(R.id.user_layout).performClick();
		AppTestSupport.idle();
		main.get().findViewById(R.id.illegal_report_layout).performClick();
		// The reports page is a web view, and its last loaded URL must be the myreport page
		// carrying hexUid().
		IllegalReportActivity reports = next(main.get(), IllegalReportActivity.class).get();
		String url = shadowOf(AppTestSupport.webkit(reports.findViewById(R.id.shop_mall))).getLastLoadedUrl();
		assertTrue(url, url.contains("/find/myreport.html?uid=") && url.contains(hexUid()));
		assertEquals(reports.getString(R.string.my_report_label), ((TextView) reports.findViewById(R.id.title_name)).getText().toString());
	}

	/** The user drags the list up by its height, from a row: the list scrolls on down. */
	private static void scroll(ListView list) {
		long t = SystemClock.uptimeMillis();
		// Starts 10 px above the bottom and moves up 20 px per event, 20 ms apart, until within 10
		// px of the top. For a height of 800, the moves land at 790, 770 and so on down to 30,
		// then the UP comes at 10.
		int y = list.getHeight() - 10;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
		for (; y > 10; y -= 20) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t += 20, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, y, 0));
	}

	private static Callable<Boolean> rows(final ListView list, final int count) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// True only when the adapter, less its header views, holds exactly count rows and
				// neither the pull header nor the footer is still showing, so a page counts only
				// once its refresh has settled.
				return list.getAdapter().getCount() - list.getHeaderViewsCount() == count && !((PullToRefreshListView) list.getParent()).isHeaderShown()
						&& !((PullToRefreshListView) list.getParent()).isFooterShown();
			}
		};
	}

	@Test
	public void myPointsArePagedTwentyAtATimeAndRefreshed() throws Exception {
		List<JSONObject> points = new ArrayList<JSONObject>();
		// Builds 25 points, newest first; leftpoint is 2 * i, so the first row shows 50 left, and
		// the day is zero-padded to two digits.
		for (int i = 25; i > 0; i--) {
			points.add(new JSONObject().put("pointtype", "report").put("point", "+2").put("leftpoint", String.valueOf(2 * i))
					.put("gentime", "2024-10-" + (i < 10 ? "0" : "") + i));
		}
		StandInServer.points.put(hexUid(), points);
		cameraButtons().findViewById(R.id.integral_layout).performClick();
		IntegralActivity integral = next(main.get(), IntegralActivity.class).get();
		final ListView list = ((PullToRefreshListView) integral.findViewById(R.id.integral_list_view)).getRefreshableView();
		// The first page shows 20 of the 25 points.
		waitFor(rows(list, 20));
		View first = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertEquals("report +2 50 2024-10-25",
				((TextView) first.findViewById(R.id.integral_type_textview)).getText() + " "
						+ ((TextView) first.findViewById(R.id.transaction_integral_textview)).getText() + " "
						+ ((TextView) first.findViewById(R.id.left_integral_textview)).getText() + " "
						+ ((TextView) first.findViewById(R.id.transaction_time_textview)).getText());

		// With row 19, the last of the page, selected, a pull up loads the remaining 5.
		list.setSelection(19);
		AppTestSupport.idle();
		AppTestSupport.pull(list, true);
		waitFor(rows(list, 25));
		list.setSelection(24);
		AppTestSupport.idle();
		AppTestSupport.pull(list, true); // past the last page: nothing more
		// The footer shows during that pull, and the count settles back at 25.
		assertTrue(((PullToRefreshListView) list.getParent()).isFooterShown());
		waitFor(rows(list, 25));
		list.setSelection(0);
		AppTestSupport.idle();
		// A pull down from the top refreshes the list back to the first page.
		AppTestSupport.pull(list, false);
		assertTrue(((PullToRefreshListView) list.getParent()).isHeaderShown());
		// The user scrolls on down the list while the refreshed page waits for the UI thread.
		long end = System.currentTimeMillis() + 10000;
		// Waits up to 10 s until the activity's handler has message 300 queued, then scrolls three
		// times while it waits; the list must still settle at 20 rows.
		while (!integral.myHandler.hasMessages(300) && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		for (int i = 0; i < 3; i++) {
			scroll(list);
		}
		waitFor(rows(list, 20));
	}

	@Test
	public void theMeTabsLinksOpenTheirScreens() throws Exception {
		MainActivity me = main.get();
		me.findViewById(R.id.user_layout).performClick();
		AppTestSupport.idle();
		for (int row : new int[] { R.id.my_album, R.id.store_layout, R.id.illegal_report_layout, R.id.cloud_service,
				R.id.help_layout, R.id.rating_layout, R.id.feedback_layout }) {
			// All seven rows show, while the common settings row stays hidden.
			assertEquals(View.VISIBLE, me.findViewById(row).getVisibility());
		}
		assertEquals(View.GONE, me.findViewById(R.id.common_settings).getVisibility());

		// The phone's mail app takes the text the feedback row sends.
		ComponentName mailApp = new ComponentName("com.example.mail", "com.example.mail.Compose");
		IntentFilter sends = new IntentFilter(Intent.ACTION_SEND);
		sends.addCategory(Intent.CATEGORY_DEFAULT);
		sends.addDataType("text/plain");
		// Registering the compose activity with a SEND text/plain filter lets the started intent
		// resolve while checkActivities is on, since in that mode an intent that nothing handles
		// makes startActivity throw.
		shadowOf(me.getPackageManager()).addActivityIfNotPresent(mailApp);
		shadowOf(me.getPackageManager()).addIntentFilterForActivity(mailApp, sends);
		shadowOf(me.getApplication()).checkActivities(true);
		me.findViewById(R.id.feedback_layout).performClick();
		shadowOf(me.getApplication()).checkActivities(false);
		Intent mail = shadowOf(me).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		// The mail is addressed to the support address as the first EXTRA_EMAIL entry.
		assertEquals("support@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		Locale phone = Locale.getDefault();
		// Under the Chinese locale the same row opens an in-app dialog instead; the finally block
		// restores the locale so other tests keep theirs.
		Locale.setDefault(Locale.CHINA);
		try {
			me.findViewById(R.id.feedback_layout).performClick();
		} finally {
			Locale.setDefault(phone);
		}
		AlertDialog feedback = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) shadowOf(feedback).getView()).setText("The night picture is dark");
		feedback.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppTestSupport.idle();
		// The text typed into the dialog's EditText must be the last entry FeedbackAgent sent.
		assertEquals("The night picture is dark", FeedbackAgent.sent.get(FeedbackAgent.sent.size() - 1));

		me.findViewById(R.id.rating_layout).performClick();
		Intent market = shadowOf(me).getNextStartedActivity();
		// The rating row opens ConfigSetting.market_url, which must be a market details link.
		assertEquals(ConfigSetting.market_url, market.getDataString());
		assertTrue(market.getDataString().startsWith("market://details?id="));

		me.findViewById(R.id.help_layout).performClick();
		NoviceGuideActivity guide = next(me, NoviceGuideActivity.class).get();
		ViewPager pages = (ViewPager) guide.findViewById(R.id.viewPager);
		assertEquals(4, pages.getAdapter().getCount());
		// Moving to page 2 of the four guide pages must focus the third dot and leave the first
		// unfocused.
		pages.setCurrentItem(2);
		ViewGroup dots = (ViewGroup) guide.findViewById(R.id.viewGroup);
		assertEquals(R.drawable.page_indicator_focused, shadowOf(((ImageView) dots.getChildAt(2)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.page_indicator_unfocused, shadowOf(((ImageView) dots.getChildAt(0)).getDrawable()).getCreatedFromResId());

		me.findViewById(R.id.store_layout).performClick();
		MallActivity mall = next(me, MallActivity.class).get();
		String store = shadowOf(AppTestSupport.webkit(mall.findViewById(R.id.shop_mall))).getLastLoadedUrl();
		// The store is a web view whose last URL ends at the mall index.
		assertTrue(store, store.endsWith("/mall/index.html"));

		me.findViewById(R.id.cloud_service).performClick();
		CloudServiceActivity cloud = next(me, CloudServiceActivity.class).get();
		assertEquals(cloud.getString(R.string.cloud_service_label), ((TextView) cloud.findViewById(R.id.title_name)).getText().toString());

		// The common settings row is hidden; its screen leads on to the message settings.
		UserCommonSettingsActivity settings = org.robolectric.Robolectric.buildActivity(UserCommonSettingsActivity.class).setup().get();
		settings.findViewById(R.id.message_setting).performClick();
		next(settings, MessageNoticeSettingsActivity.class);
	}
}
