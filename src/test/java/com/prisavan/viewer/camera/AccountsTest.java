/*
 * Robolectric tests of the account flows reached from the Me tab: sign-in by email or by ShareSDK
 * platform, registration, password reset mail, nickname change, photo upload and sign-out. Each
 * test seeds StandInServer with one account, starts MainActivity and opens the Me tab. It then
 * drives the screens by setting text and clicking views. Results are checked in StandInServer's
 * records, in the preferences opened in setUp and in the visible views. waitFor polls until a
 * toast appears or a screen finishes, because server replies arrive asynchronously.
 */
package com.prisavan.viewer.camera;

import static com.prisavan.viewer.camera.AppTestSupport.finishing;
import static com.prisavan.viewer.camera.AppTestSupport.next;
import static com.prisavan.viewer.camera.AppTestSupport.toast;
import static com.prisavan.viewer.camera.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import com.prisavan.viewer.camera.monitor.R;
import com.prisavan.viewer.camera.utils.CommUtil;
import com.prisavan.viewer.camera.utils.SHAEncrypt;

import standin.StandInServer;

/** The account jobs, from the Me tab, against the user server's stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountsTest {
	private ActivityController<MainActivity> main;
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		AppTestSupport.freshProcess();
		// The one account the sign-in tests use; its nickname is what the Me tab should show
		// later.
		StandInServer.addAccount("ann@mail.example", "secret1", "Ann");
		main = AppTestSupport.startApp();
		// The assertions read the session, nickname, uid and otherlogin values from these
		// preferences.
		prefs = main.get().getSharedPreferences("", Context.MODE_PRIVATE);
		// Switches MainActivity to the Me tab; idle then runs the posted work so the tab's views
		// are ready.
		click(main.get(), R.id.user_layout);
		AppTestSupport.idle();
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Me tab, top row, while signed out: the sign-in screen. */
	private UserAccountLoginActivity openSignIn() {
		click(main.get(), R.id.top_layout);
		// next returns the controller of the activity the click started; only the signed-out state
		// leads here.
		return next(main.get(), UserAccountLoginActivity.class).get();
	}

	private void signIn(String email, String password) throws Exception {
		// Runs the whole sign-in flow through AppTestSupport, so tests that need a signed-in user
		// skip the form.
		AppTestSupport.signIn(main, email, password);
	}

	/** Me tab, top row, while signed in: the profile screen. */
	private ActivityController<UserInformationActivity> openProfile() {
		click(main.get(), R.id.top_layout);
		return next(main.get(), UserInformationActivity.class);
	}

	@Test
	public void signInWithEmailStoresTheSessionAndShowsTheNickname() throws Exception {
		signIn("ann@mail.example", "secret1");
		// The stored sessionId must map back to the signed-in account on StandInServer.
		assertEquals("ann@mail.example", StandInServer.sessionAccount(prefs.getString("sessionId", "")));
		assertEquals("Ann", prefs.getString("nickName", ""));
		// uid is stored encrypted; CommUtil.blowfishDecrypt must give back the email.
		assertEquals("ann@mail.example", CommUtil.blowfishDecrypt(prefs.getString("uid", "")));
		assertEquals(main.get().getString(R.string.warnning_member_login_success), ShadowToast.getTextOfLatestToast());
		assertEquals("Ann", text(main.get(), R.id.username));
		// The signed-out block is hidden once a user is shown.
		assertEquals(View.GONE, main.get().findViewById(R.id.not_login_layout).getVisibility());
	}

	@Test
	public void signInIsRefusedForAWrongPasswordAnUnknownAccountOrAnEmptyField() throws Exception {
		UserAccountLoginActivity login = openSignIn();
		type(login, R.id.emailaccount, "ann@mail.example");
		type(login, R.id.password, "wrong");
		// A wrong password for a known account gives the wrong-password toast.
		click(login, R.id.server_login);
		waitFor(toast(login, R.string.member_cid_status_wrong_password));

		// The password field still holds the wrong value; an unknown email gives the
		// invalid-account toast instead.
		type(login, R.id.emailaccount, "bob@mail.example");
		click(login, R.id.server_login);
		waitFor(toast(login, R.string.warnning_invalid_account));

		// With an empty password, the form moves focus to that field, shows no toast, stays open
		// and stores no session.
		type(login, R.id.password, "");
		// Reset first, so an earlier toast cannot break the null check below.
		ShadowToast.reset();
		click(login, R.id.server_login);
		// No toast is expected, so the test idles once instead of calling waitFor.
		AppTestSupport.idle();
		assertTrue(login.findViewById(R.id.password).hasFocus());
		assertNull(ShadowToast.getLatestToast());
		assertFalse(login.isFinishing());
		assertEquals("", prefs.getString("sessionId", ""));
	}

	@Test
	public void registeringCreatesTheAccountAndSignsIn() throws Exception {
		UserAccountLoginActivity login = openSignIn();
		// Shows the registration fields on the same screen.
		click(login, R.id.user_resigter_linlayout);
		assertEquals(View.VISIBLE, login.findViewById(R.id.resgiter_linlayout).getVisibility());
		type(login, R.id.emailaccount, "ann@mail.example");
		type(login, R.id.password, "pass22");
		type(login, R.id.nickname_input, "Other Ann");
		// The seeded email is already taken, so registration is refused.
		click(login, R.id.usercreate_btn);
		waitFor(toast(login, R.string.warnning_member_account_already_exist));

		// The other fields keep their values; only the email changes, to a free one.
		type(login, R.id.emailaccount, "cy@mail.example");
		click(login, R.id.usercreate_btn);
		// A successful registration closes the form and leaves the new account signed in.
		waitFor(finishing(login));
		assertEquals("Other Ann", StandInServer.account("cy@mail.example").nickname);
		assertEquals("cy@mail.example", StandInServer.sessionAccount(prefs.getString("sessionId", "")));
		assertEquals("Other Ann", text(main.get(), R.id.username));
	}

	@Test
	public void forgottenPasswordSendsTheResetMail() throws Exception {
		UserAccountLoginActivity login = openSignIn();
		type(login, R.id.emailaccount, "ann@mail.example");
		click(login, R.id.forget_pwd_btn);
		// The reset form is prefilled from the sign-in email field.
		assertEquals("ann@mail.example", text(login, R.id.email_getpwd));
		click(login, R.id.athome_server_getpwd);
		waitFor(toast(login, R.string.warnning_recommend_mail_result_sent));
		// resetMails records, in order, each address a reset mail was sent to.
		assertEquals("ann@mail.example", StandInServer.resetMails.get(0));

		// Closes this sign-in screen before AppTestSupport.signIn runs the sign-in flow.
		login.finish();
		signIn("ann@mail.example", "secret1");
		UserInformationActivity profile = openProfile().get();
		click(profile, R.id.change_password);
		UserChangePasswordActivity change = next(profile, UserChangePasswordActivity.class).get();
		type(change, R.id.email_getpwd, "bob@mail.example");
		click(change, R.id.athome_server_getpwd);
		waitFor(toast(change, R.string.warnning_invalid_account));
		assertFalse(change.isFinishing()); // the form stays for another try
		type(change, R.id.email_getpwd, "ann@mail.example");
		click(change, R.id.athome_server_getpwd);
		waitFor(toast(change, R.string.warnning_recommend_mail_result_sent));
		// One mail from the sign-in screen and one from the profile; the refused unknown address
		// added none.
		assertEquals(2, StandInServer.resetMails.size());
		// Unlike a refused address, a sent mail closes the form.
		assertTrue(change.isFinishing());
	}

	@Test
	public void signInWithAPlatformUsesItsUserIdAndNickname() throws Exception {
		Platform qq = ShareSDK.getPlatform("QQ");
		// Clears any saved platform account, then stores a user id and nickname in the platform's
		// local record, so the login flow picks up that user.
		qq.removeAccount();
		qq.getDb().setUser("qq-42", "Lily", "", "f");
		UserAccountLoginActivity login = openSignIn();
		click(login, R.id.otherLogin_qq);
		waitFor(finishing(login));
		// The server account for a platform login is the platform name and the user id joined by a
		// colon.
		assertEquals("QQ:qq-42", StandInServer.sessionAccount(prefs.getString("sessionId", "")));
		// otherlogin marks a platform sign-in; uid then holds the platform user id instead of an
		// email.
		assertTrue(prefs.getBoolean("otherlogin", false));
		assertEquals("qq-42", CommUtil.blowfishDecrypt(prefs.getString("uid", "")));
		assertEquals("Lily", text(main.get(), R.id.username));
	}

	@Test
	public void theProfileShowsTheAccountAndChangesTheNickname() throws Exception {
		signIn("ann@mail.example", "secret1");
		ActivityController<UserInformationActivity> profile = openProfile();
		assertEquals("ann@mail.example", text(profile.get(), R.id.account_layout_text));
		assertEquals("Ann", text(profile.get(), R.id.nickname_layout_text));

		click(profile.get(), R.id.nickname_layout);
		// Keeps the request intent so its result can be fed back to the profile below.
		Intent asked = shadowOf(profile.get()).peekNextStartedActivityForResult().intent;
		UserChangeNickNameActivity change = next(profile.get(), UserChangeNickNameActivity.class).get();
		assertEquals("Ann", text(change, R.id.nickname_input));
		type(change, R.id.nickname_input, "Annie");
		click(change, R.id.update_nickname);
		// Saving the nickname on the server closes the change screen.
		waitFor(finishing(change));
		assertEquals("Annie", StandInServer.account("ann@mail.example").nickname);
		// The profile shows the new nickname only after it receives this result.
		shadowOf(profile.get()).receiveResult(asked, Activity.RESULT_OK, null);
		assertEquals("Annie", text(profile.get(), R.id.nickname_layout_text));
		// The Me tab shows the new nickname after the main activity is paused and resumed.
		main.pause().resume();
		assertEquals("Annie", text(main.get(), R.id.username));
	}

	@Test
	public void aNewPhotoIsCroppedSavedUploadedAndShownOnTheMeTab() throws Exception {
		// Sets the system property that the upload target's root is read from to a folder on
		// external storage, so the uploaded file can be checked on disk.
		System.setProperty("s3.standin.root", new File(Environment.getExternalStorageDirectory(), "s3").getPath());
		signIn("ann@mail.example", "secret1");
		UserInformationActivity profile = openProfile().get();
		click(profile, R.id.headportrait);
		// Clicking the photo shows the choice of picture source.
		assertEquals(View.VISIBLE, profile.findViewById(R.id.select_headportrait).getVisibility());
		click(profile, R.id.select_from_gallery);
		Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Feeds back a picked image URI, which makes the profile start the crop intent.
		shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = shadowOf(profile).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Bitmap cropped = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(Color.RED);
		// The crop result carries a 200x200 red bitmap as the data extra.
		shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));

		// Photo files are named by SHAEncrypt.bin2hex of the account email, both in local storage
		// and on the server.
		final String name = SHAEncrypt.bin2hex("ann@mail.example");
		// The upload runs in the background, so the test polls until StandInServer has recorded
		// the photo.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return StandInServer.photos.contains(name);
			}
		});
		waitFor(toast(profile, R.string.user_photo_upload_success));
		// Local copy saved under external storage.
		File saved = new File(Environment.getExternalStorageDirectory(), "prisavan_viewer/png/" + name + ".png");
		assertTrue(saved.length() > 0);
		// The uploaded copy must exist under the storage root at the path the app builds from the
		// file name.
		assertTrue(new File(System.getProperty("s3.standin.root"), "cn-north-1/prisavan/user_photo/" + name + ".png").exists());
		main.pause().resume();
		ImageView photo = (ImageView) main.get().findViewById(R.id.user_img);
		// A width of 200 shows the Me tab displays the cropped bitmap.
		assertEquals(200, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void signingOutClearsTheSessionAndTheMeTab() throws Exception {
		signIn("ann@mail.example", "secret1");
		// Kept before sign-out, to check that the server no longer knows the session afterwards.
		final String session = prefs.getString("sessionId", "");
		UserInformationActivity profile = openProfile().get();
		click(profile, R.id.logout_btn);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming the dialog signs out and closes the profile.
		waitFor(finishing(profile));
		assertNull(StandInServer.sessionAccount(session));
		// Sign-out removes these keys rather than leaving blank values.
		assertFalse(prefs.contains("sessionId"));
		assertFalse(prefs.contains("uid"));
		assertEquals(View.VISIBLE, main.get().findViewById(R.id.not_login_layout).getVisibility());
		assertEquals(View.GONE, main.get().findViewById(R.id.username).getVisibility());
		// With no session, the top row leads to the sign-in screen again.
		assertNotNull(openSignIn());
	}
}
