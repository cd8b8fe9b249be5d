/*
 * Drives MainActivity's Cameras tab under Robolectric, with cameras registered on Relay and an
 * account on StandInServer. It checks that listing, adding by CID, by scanned QR code and by LAN
 * search, editing, renaming, changing a camera's password, upgrading an old database and deleting
 * all reach the account, the relay, the list rows and the local database together. Each test opens
 * the tab through openCameras, then waits on rows through row, status and shows, because status
 * text arrives asynchronously. Child screens are taken with next and their results handed back
 * through returnToList, and stored reads CIdOperationToDb so the list can be compared with what
 * was persisted.
 */
package com.prisavan.viewer.camera;

import static com.prisavan.viewer.camera.AppTestSupport.finishing;
import static com.prisavan.viewer.camera.AppTestSupport.next;
import static com.prisavan.viewer.camera.AppTestSupport.toast;
import static com.prisavan.viewer.camera.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Camera;
import android.os.Parcel;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galdaDor.AvsBean;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.prisavan.viewer.camera.dao.CIdOperationToDb;
import com.prisavan.viewer.camera.monitor.R;
import com.prisavan.viewer.camera.utils.CommUtil;
import com.zxing.scan.camera.CameraManager;

import standin.Relay;
import standin.StandInServer;

/** The Cameras tab's jobs, against the relay's and the user server's stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class CameraListTest {
	/**
	 * The host activity, rebuilt for each test; every view helper below reads from it, so it must
	 * be set before any of them runs.
	 */
	private ActivityController<MainActivity> main;
	/**
	 * The server account the tests fill; its cameras map goes from CID to {user, password} and is
	 * read back to see what the app sent.
	 */
	private StandInServer.Account ann;

	@Before
	public void setUp() {
		// Comes before any registration, so each test builds its cameras and account on a fresh
		// start.
		AppTestSupport.freshProcess();
		// Two relay cameras, 10001 named Garage and 10002 named Porch, each with its own password;
		// rows and names are checked against these.
		Relay.addCamera(10001L, "admin", "secret1", "Garage");
		Relay.addCamera(10002L, "admin", "secret2", "Porch");
		ann = StandInServer.addAccount("ann@mail.example", "pw1", "Ann");
		// The app starts only after Relay and the account are set up.
		main = AppTestSupport.startApp();
	}

	/** Signs in (unless asked not to) and opens the Cameras tab. */
	private CidListFragment openCameras(boolean signIn) throws Exception {
		// Signed-out runs cover the path where cameras go only to the local database.
		if (signIn) {
			AppTestSupport.signIn(main, "ann@mail.example", "pw1");
		}
		// The tab click runs a fragment transaction; idling lets it commit before the fragment is
		// looked up by its tag.
		main.get().findViewById(R.id.cidList_layout).performClick();
		AppTestSupport.idle();
		return (CidListFragment) main.get().getSupportFragmentManager().findFragmentByTag("cidListFragment");
	}

	private ListView list() {
		// Forces a measure and layout pass at a fixed 480x1600 size so the list has attached child
		// rows for findViewWithTag and getChildAt to find.
		View decor = main.get().getWindow().getDecorView();
		decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 480, 1600);
		// The pull-to-refresh widget wraps the real ListView, which getRefreshableView returns.
		return ((PullToRefreshListView) main.get().findViewById(R.id.athome_server_list_view)).getRefreshableView();
	}

	/** The row of a camera, null while it is not listed. */
	private View row(String cid) {
		// Rows are found through the name view's tag, "name" plus the CID, e.g. "name10001"; the
		// row is that view's parent.
		View name = list().findViewWithTag("name" + cid);
		return name == null ? null : (View) name.getParent();
	}

	private String status(String cid) {
		View row = row(cid);
		// A missing row gives null, so a shows() check simply keeps waiting.
		return row == null ? null : ((TextView) row.findViewById(R.id.avs_status_txt)).getText().toString();
	}

	private Callable<Boolean> shows(final String cid, final int statusText) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// Compares against the resolved string resource; equals on a null status gives
				// false, so an unlisted camera never matches.
				return main.get().getString(statusText).equals(status(cid));
			}
		};
	}

	/** Whether the list no longer holds the camera (a recycled row may keep its old tag). */
	private Callable<Boolean> gone(final String cid) {
		return new Callable<Boolean>() {
			public Boolean call() {
				ListView list = list();
				// Walks every adapter position, off-screen ones included, matching AvsBean items
				// by CID; entries that aren't AvsBean are skipped.
				for (int i = 0; i < list.getAdapter().getCount(); i++) {
					Object item = list.getAdapter().getItem(i);
					if (item instanceof AvsBean && ((AvsBean) item).getCid().equals(cid)) {
						return false;
					}
				}
				return true;
			}
		};
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private void clickRow(View row) {
		ListView list = list();
		// performItemClick needs the row's adapter position and item id, as a real tap would
		// report them.
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
	}

	/** The list's last row opens the add menu; then one of its entries. */
	private void addMenu(int entry) {
		ListView list = list();
		// The add row is taken as the entry two before the adapter's count; getChildAt counts only
		// attached rows, so the index is shifted by the first visible position.
		int last = list.getAdapter().getCount() - 2;
		list.performItemClick(list.getChildAt(last - list.getFirstVisiblePosition()), last, 0);
		// The menu entry is looked up on the activity, not on the list.
		main.get().findViewById(entry).performClick();
	}

	/** Hands the result of the activity the Cameras tab started back to it. */
	private void returnToList(Intent started, int result) {
		// Delivers the result to the activity as if the started screen had finished; idling lets
		// the list act on it.
		shadowOf(main.get()).receiveResult(started, result, null);
		AppTestSupport.idle();
	}

	/** The cameras the database holds, by plain CID. */
	private List<String> stored() {
		List<String> cids = new ArrayList<String>();
		for (AvsBean bean : CIdOperationToDb.getInstance(main.get()).addList()) {
			cids.add(bean.getCid());
		}
		return cids;
	}

	private void pull() {
		// Triggers the refresh gesture on the list, then gives the refresh time to run.
		AppTestSupport.pull(list(), false);
		AppTestSupport.idleFor(2);
	}

	/** Opens a camera's edit screen through its row's camera button. */
	private ActivityController<CidEditAvsInfoActivity> editCamera(String cid) {
		// Two clicks reach the edit screen: the row's edit layout, then the camera layout looked
		// up on the row's parent.
		row(cid).findViewById(R.id.edit_avs_layout).performClick();
		((View) row(cid).getParent()).findViewById(R.id.camera_layout).performClick();
		// The started intent is kept so a test can later return the edit screen's result through
		// returnToList.
		editStarted = shadowOf(main.get()).peekNextStartedActivityForResult().intent;
		return next(main.get(), CidEditAvsInfoActivity.class);
	}

	/**
	 * Set by editCamera; null until a test opens a camera's edit screen.
	 */
	private Intent editStarted;

	@Test
	public void syncingListsTheAccountsCamerasWithTheirStatus() throws Exception {
		// Three cameras on the account: the right password, a wrong one, and a CID Relay doesn't
		// know, so each status string appears once.
		ann.cameras.put("10001", new String[] { "admin", "secret1" });
		ann.cameras.put("10002", new String[] { "admin", "old" });
		ann.cameras.put("10003", new String[] { "admin", "x" });
		openCameras(true);
		waitFor(shows("10001", R.string.member_cid_status_isonline));
		waitFor(shows("10002", R.string.member_cid_status_wrong_password));
		waitFor(shows("10003", R.string.member_cid_status_isoffline));
		assertEquals("Garage", ((TextView) list().findViewWithTag("name10001")).getText().toString());
		// All three are stored locally, the offline one included.
		assertEquals(3, stored().size());

		ann.cameras.put("10004", new String[] { "admin", "x" });
		ann.ts = "2";
		pull();
		waitFor(shows("10004", R.string.member_cid_status_isoffline));
		// A second pull with nothing new must end cleanly; the wait below passes once the refresh
		// header is hidden again.
		pull(); // nothing changed: the relay's new reports end this refresh, so the next pull runs
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !((PullToRefreshListView) list().getParent()).isHeaderShown();
			}
		});

		// After StandInServer.reset the next sync must end in a dialog; confirming it must open
		// the sign-in screen and empty the local camera table.
		StandInServer.reset();
		pull();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
			}
		});
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppTestSupport.idle();
		assertEquals(UserAccountLoginActivity.class.getName(),
				shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
		assertTrue(stored().isEmpty());
	}

	@Test
	public void addingByCidStoresItOnTheServerAndLocally() throws Exception {
		ann.cameras.put("10001", new String[] { "admin", "secret1" });
		openCameras(true);
		waitFor(shows("10001", R.string.member_cid_status_isonline));
		addMenu(R.id.add_cid_layout);
		// Peeking leaves the intent in place for next while keeping it for returnToList.
		Intent started = shadowOf(main.get()).peekNextStartedActivityForResult().intent;
		AddCameraByCIDActivity add = next(main.get(), AddCameraByCIDActivity.class).get();
		type(add, R.id.camera_add_by_cid_cid, "10001");
		type(add, R.id.camera_add_by_cid_user, "admin");
		type(add, R.id.camera_add_by_cid_pass, "secret1");
		add.findViewById(R.id.add_cid_Btn).performClick();
		// 10001 is already on the account, so adding it again only warns and leaves the screen
		// open.
		waitFor(toast(add, R.string.warnning_cid_already_exist));

		// The user field keeps "admin"; only CID and password change.
		type(add, R.id.camera_add_by_cid_cid, "10002");
		type(add, R.id.camera_add_by_cid_pass, "secret2");
		add.findViewById(R.id.add_cid_Btn).performClick();
		waitFor(finishing(add));
		// The account is checked before the list gets its result.
		assertEquals("secret2", ann.cameras.get("10002")[1]);
		// RESULT_OK makes the list pick up 10002 and show it online.
		returnToList(started, Activity.RESULT_OK);
		waitFor(shows("10002", R.string.member_cid_status_isonline));
		assertEquals(2, stored().size());
	}

	@Test
	public void signedOutACameraIsAddedLocallyAndTheListStopsAtSeven() throws Exception {
		openCameras(false);
		// Seven adds while signed out: CIDs 10001 to 10007 with passwords secret1 to secret7; only
		// 10001 and 10002 exist on Relay.
		for (int i = 1; i <= 7; i++) {
			addMenu(R.id.add_cid_layout);
			AddCameraByCIDActivity add = next(main.get(), AddCameraByCIDActivity.class).get();
			type(add, R.id.camera_add_by_cid_cid, String.valueOf(10000 + i));
			type(add, R.id.camera_add_by_cid_user, "admin");
			type(add, R.id.camera_add_by_cid_pass, "secret" + i);
			add.findViewById(R.id.add_cid_Btn).performClick();
			waitFor(finishing(add));
		}
		assertEquals(7, stored().size());
		// Nothing reached the server account while signed out.
		assertTrue(ann.cameras.isEmpty());
		// Cleared so the check below sees only the toast from the eighth attempt.
		ShadowToast.reset();
		addMenu(R.id.add_cid_layout);
		assertEquals(main.get().getString(R.string.warnning_can_not_add_cid), ShadowToast.getTextOfLatestToast());
		// At seven cameras the add menu only toasts and starts no screen.
		assertNull(shadowOf(main.get()).getNextStartedActivity());
	}

	@Test
	public void aScannedCodeAddsItsCamera() throws Exception {
		// The second code names a device id rather than a CID, so the app must resolve PLATE-77 to
		// 10002 through Relay.
		Relay.camera(10002L).deviceCode = "PLATE-77";
		openCameras(true);
		for (String code : new String[] { "cid=10001&username=admin&password=secret1", "deviceid=PLATE-77&username=admin&password=secret2" }) {
			addMenu(R.id.add_qr_layout);
			CaptureActivity capture = next(main.get(), CaptureActivity.class).get();
			// Calling surfaceCreated by hand opens the camera through CameraManager; its private
			// camera field is then read by reflection so a frame can be fed to it.
			capture.surfaceCreated(((SurfaceView) capture.findViewById(R.id.preview_view)).getHolder());
			Camera camera = ReflectionHelpers.getField(CameraManager.get(), "camera");
			// A synthesized preview frame carrying the code goes into the preview callback, which
			// decodes it.
			shadowOf(camera).invokePreviewCallback(frame(camera, code));
			waitFor(finishing(capture));
		}
		// Both codes reached the account, 10002 with the password from its device-id code.
		assertEquals(2, ann.cameras.size());
		assertEquals("secret2", ann.cameras.get("10002")[1]);
		assertEquals(2, stored().size());
	}

	/** A preview frame (NV21) showing the QR code in its middle. */
	private static byte[] frame(Camera camera, String text) throws Exception {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// NV21 holds a full-size luma plane followed by a half-size interleaved chroma plane:
		// width*height*3/2 bytes, e.g. 640x480 gives 307200 + 153600 = 460800.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		// Luma 255 is white, giving the blank margin around the code.
		java.util.Arrays.fill(frame, (byte) 255);
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
		// Centres the 240x240 code: at 640x480, left = 200 and top = 120; the preview must be at
		// least 240 on each side.
		int left = (size.width - 240) / 2;
		int top = (size.height - 240) / 2;
		for (int y = 0; y < 240; y++) {
			for (int x = 0; x < 240; x++) {
				// Only luma is written, at row (top + y) times width plus column; dark modules
				// become 0.
				frame[(top + y) * size.width + left + x] = (byte) (code.get(x, y) ? 0 : 255);
			}
		}
		// Chroma 128 means no colour, so the frame is plain greyscale.
		java.util.Arrays.fill(frame, size.width * size.height, frame.length, (byte) 128);
		return frame;
	}

	@Test
	public void aLanSearchOffersTheUnlistedCamerasOnThisLan() throws Exception {
		ann.cameras.put("10001", new String[] { "admin", "secret1" });
		// Both cameras answer on the LAN, but 10001 is already listed, so only 10002 should be
		// offered.
		Relay.camera(10001L).onLan = true;
		Relay.camera(10002L).onLan = true;
		openCameras(true);
		waitFor(shows("10001", R.string.member_cid_status_isonline));
		addMenu(R.id.add_network_layout);
		WlanAddCidActivity search = next(main.get(), WlanAddCidActivity.class).get();
		final Intent[] sent = new Intent[1];
		// The monitor writes each started intent through a Parcel and reads it back, so the extras
		// must survive parcelling; returning null lets the start go on.
		Instrumentation.ActivityMonitor parcels = new Instrumentation.ActivityMonitor() {
			@Override
			public Instrumentation.ActivityResult onStartActivity(Intent intent) {
				Parcel parcel = Parcel.obtain();
				intent.writeToParcel(parcel, 0);
				parcel.setDataPosition(0);
				sent[0] = Intent.CREATOR.createFromParcel(parcel);
				return null;
			}
		};
		ShadowInstrumentation.getInstrumentation().addMonitor(parcels);
		search.findViewById(R.id.search_cid).performClick();
		AppTestSupport.idleFor(3);
		// The monitor is removed and the started activity taken off the queue so it can't surface
		// in later next calls.
		ShadowInstrumentation.getInstrumentation().removeMonitor(parcels);
		shadowOf(search).getNextStartedActivity();
		// The results screen is built from the parcelled copy, not the original intent.
		FindAVSWlanActivity found = Robolectric.buildActivity(FindAVSWlanActivity.class, sent[0]).setup().get();
		ListView results = (ListView) found.findViewById(R.id.athome_find_wlan_list);
		// One result: 10002, the only camera not yet listed.
		assertEquals(1, results.getAdapter().getCount());
		// The row view is built straight from the adapter, with no layout pass.
		View item = results.getAdapter().getView(0, null, results);
		assertEquals("Porch", ((TextView) item.findViewById(R.id.cloud_avs_name)).getText().toString());
		item.findViewById(R.id.config_btn).performClick();
		WlanAddActivity login = next(found, WlanAddActivity.class).get();
		type(login, R.id.wlan_add_username, "admin");
		type(login, R.id.wlan_add_password, "secret2");
		login.findViewById(R.id.wlan_confirm_button).performClick();
		waitFor(finishing(login));
		assertEquals("secret2", ann.cameras.get("10002")[1]);
		assertTrue(stored().contains("10002"));
	}

	@Test
	public void correctingAWrongStoredPasswordBringsTheCameraOnline() throws Exception {
		ann.cameras.put("10002", new String[] { "admin", "old" });
		openCameras(true);
		waitFor(shows("10002", R.string.member_cid_status_wrong_password));
		// Tapping a wrong-password row opens the CID edit screen filled with the stored password.
		clickRow(row("10002"));
		Intent started = shadowOf(main.get()).peekNextStartedActivityForResult().intent;
		EditCameraByCIDActivity edit = next(main.get(), EditCameraByCIDActivity.class).get();
		assertEquals("old", ((EditText) edit.findViewById(R.id.camera_add_by_cid_pass)).getText().toString());
		type(edit, R.id.camera_add_by_cid_pass, "secret2");
		// opt_linlayout acts as the save control.
		edit.findViewById(R.id.opt_linlayout).performClick();
		waitFor(finishing(edit));
		assertEquals("secret2", ann.cameras.get("10002")[1]);
		assertEquals("secret2", CIdOperationToDb.getInstance(main.get()).serarchByCid("10002").getCpasswd());
		returnToList(started, Activity.RESULT_OK);
		waitFor(shows("10002", R.string.member_cid_status_isonline));
	}

	@Test
	public void renamingReachesTheCameraTheListAndTheDatabase() throws Exception {
		ann.cameras.put("10001", new String[] { "admin", "secret1" });
		openCameras(true);
		waitFor(shows("10001", R.string.member_cid_status_isonline));
		CidEditAvsInfoActivity info = editCamera("10001").get();
		// The edit screen shows the camera's name as Relay has it.
		assertEquals("Garage", ((TextView) info.findViewById(R.id.camera_name)).getText().toString());
		info.findViewById(R.id.camer_name_layout).performClick();
		SettingCameraNameActivity rename = next(info, SettingCameraNameActivity.class).get();
		type(rename, R.id.camera_input, "Drive");
		rename.findViewById(R.id.update_camera).performClick();
		waitFor(finishing(rename));
		assertEquals("Drive", Relay.camera(10001L).name);
		assertEquals("Drive", ((TextView) list().findViewWithTag("name10001")).getText().toString());
		// serv_cid is matched with CommUtil.blowfishEcvrypt of the CID, so the lookup key is
		// encrypted the same way the stored column is.
		Cursor c = CIdOperationToDb.getInstance(main.get()).getDbHelper().getReadableDatabase()
				.query("users", new String[] { "servname" }, "serv_cid=?", new String[] { CommUtil.blowfishEcvrypt("10001") }, null, null, null);
		assertTrue(c.moveToFirst());
		assertEquals("Drive", c.getString(0));
		c.close();
	}

	@Test
	public void theCamerasOwnPasswordFollowsTheRulesAndIsChangedEverywhere() throws Exception {
		ann.cameras.put("10001", new String[] { "admin", "secret1" });
		openCameras(true);
		waitFor(shows("10001", R.string.member_cid_status_isonline));
		CidEditAvsInfoActivity info = editCamera("10001").get();
		info.findViewById(R.id.change_password_layout).performClick();
		ActivityController<CameraChangePasswordActivity> screen = next(info, CameraChangePasswordActivity.class);
		CameraChangePasswordActivity change = screen.get();
		// Each weak password (four characters, digits only, letters only) must be refused with the
		// instruction toast; the password is the assertion message, so a failure names it.
		for (String weak : new String[] { "ab12", "123456", "abcdef" }) {
			ShadowToast.reset();
			type(change, R.id.new_pass, weak);
			type(change, R.id.new_pass_again, weak);
			change.findViewById(R.id.change_pass_btn).performClick();
			assertEquals(weak, change.getString(R.string.change_pwd_instruction_content), ShadowToast.getTextOfLatestToast());
		}
		change = screen.recreate().get(); // the phone turned: the screen is built again from its saved state
		// The fields filled after recreate go into the new instance, so the checks below cover the
		// rebuilt screen.
		type(change, R.id.new_pass, "abc123");
		type(change, R.id.new_pass_again, "abc124");
		change.findViewById(R.id.change_pass_btn).performClick();
		assertEquals(change.getString(R.string.warnning_member_password_different), ShadowToast.getTextOfLatestToast());
		// A mismatched confirmation leaves the camera's password untouched on Relay.
		assertEquals("secret1", Relay.camera(10001L).password);

		type(change, R.id.new_pass_again, "abc123");
		change.findViewById(R.id.change_pass_btn).performClick();
		waitFor(finishing(change));
		assertEquals("abc123", Relay.camera(10001L).password);
		assertEquals("abc123", ann.cameras.get("10001")[1]);
		assertEquals("abc123", CIdOperationToDb.getInstance(main.get()).serarchByCid("10001").getCpasswd());
		// The app still holds a relay session for 10001 after the change.
		assertTrue(Relay.hasSession(10001L));
	}

	@Test
	public void anOlderInstallsDatabaseIsUpgradedWithItsCameras() throws Exception {
		CIdOperationToDb db = CIdOperationToDb.getInstance(main.get());
		// A camera is stored before the downgrade so the upgrade must carry it over.
		db.addCid("admin", "secret1", "10001");
		SQLiteDatabase old = db.getDbHelper().getWritableDatabase();
		old.execSQL("drop table userOrder"); // an older version had no such table
		// With version 12 in the file and the helper closed, the next open finds an older database
		// and must rebuild what it lacks.
		old.setVersion(12);
		db.getDbHelper().close();
		openCameras(false);
		// The camera survived the upgrade and shows online.
		waitFor(shows("10001", R.string.member_cid_status_isonline));
		// sqlite_master lists the tables; finding userOrder proves it was created again.
		Cursor c = db.getDbHelper().getReadableDatabase().rawQuery("select name from sqlite_master where name=?",
				new String[] { "userOrder" });
		assertTrue(c.moveToFirst());
		c.close();
	}

	@Test
	public void deletingRemovesTheCameraEverywhere() throws Exception {
		ann.cameras.put("10001", new String[] { "admin", "secret1" });
		openCameras(true);
		waitFor(shows("10001", R.string.member_cid_status_isonline));
		ActivityController<CidEditAvsInfoActivity> info = editCamera("10001");
		info.get().findViewById(R.id.delete_btn).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(finishing(info.get()));
		assertFalse(ann.cameras.containsKey("10001"));
		assertTrue(stored().isEmpty());
		// Deleting also ends the relay session.
		assertFalse(Relay.hasSession(10001L));
		// editStarted was set by editCamera; RESULT_OK makes the list drop the row.
		returnToList(editStarted, Activity.RESULT_OK);
		waitFor(gone("10001"));
	}
}
