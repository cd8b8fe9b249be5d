/*
 * Drives the Viewer SDK's Java layer against Relay. setUp initialises the singleton with the
 * application and two directory paths, sets the login info, and registers this test as both the
 * callback and the streamer listener. Every callback appends its argument to events, so a test can
 * compare answers and their order. Answers arrive on the main looper, so each test idles it before
 * checking. The Blowfish singleton is also checked to give a padded buffer back unchanged.
 */
package com.prisavan.viewer.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.os.Looper;

import com.taltavik.rvs.viewer.Blowfish;
import com.taltavik.rvs.viewer.Viewer;
import com.taltavik.rvs.viewer.callback.StreamerStateListener;
import com.taltavik.rvs.viewer.callback.ViewerCallback;
import com.taltavik.rvs.viewer.constant.LoginError;
import com.taltavik.rvs.viewer.constant.LoginState;
import com.taltavik.rvs.viewer.constant.RvsSessionState;
import com.taltavik.rvs.viewer.constant.StreamerConfigState;
import com.taltavik.rvs.viewer.constant.StreamerPresenceState;

import standin.Relay;

/** The SDK's Java layer, driven as AtHomeCommunication drives it, against the relay stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ViewerTest implements ViewerCallback, StreamerStateListener {
	/**
	 * Everything the callbacks received, in the order it arrived.
	 */
	private final List<Object> events = new ArrayList<Object>();
	private Viewer viewer;

	@Before
	public void setUp() {
		AppTestSupport.freshProcess();
		Relay.addCamera(10001L, "admin", "secret", "Garage");
		viewer = Viewer.getViewer();
		// init has to succeed before the other calls; the two paths are passed only as strings.
		assertTrue(viewer.init(RuntimeEnvironment.getApplication(), "1.0", "/tmp/config", "/tmp/cache"));
		viewer.setLoginInfo("YOUR_COMPANY_ID", 0L, "YOUR_APP_ID", "");
		viewer.setCallBack(this);
		viewer.setStreamerStateListener(this);
	}

	@Test
	public void loginReachesConnectedAndGivesADigitsOnlyCid() {
		viewer.login();
		// login only queues its answers, so nothing is recorded until the main looper runs.
		assertTrue("answers come after the call", events.isEmpty());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(events.contains(LoginState.CONNECTED));
		assertTrue(viewer.getCID() > 0);
		// getCID returns, as a number, the same CID that Relay handed out.
		assertEquals(Relay.viewerCid, String.valueOf(viewer.getCID()));
		// onUpdateCID reports that same number; both sides are boxed as Long, so contains matches
		// them.
		assertTrue(events.contains(viewer.getCID()));
		assertEquals("YOUR_COMPANY_ID", Relay.authInfo[0]);
	}

	@Test
	public void anEmptyCidBeforeTheRelayGaveOneIsZero() {
		// Before the relay has handed out a CID, getCID gives 0.
		Relay.viewerCid = "";
		assertEquals(0, viewer.getCID());
	}

	@Test
	public void connectingWithTheRightPasswordOpensTheSession() {
		assertTrue(viewer.connectStreamer(10001L, "admin", "secret"));
		shadowOf(Looper.getMainLooper()).idle();
		// A good connection reports presence, then the device info, then session connected, in
		// exactly that order.
		assertEquals(Arrays.<Object>asList(StreamerPresenceState.ONLINE, "info Garage", RvsSessionState.CONNECTED), events);

		// Disconnecting ends the session Relay holds.
		viewer.disconnectStreamer(10001L);
		assertFalse(Relay.hasSession(10001L));
	}

	@Test
	public void aWrongPasswordOrUnknownCameraIsRefused() {
		// Two failed connects in a row: the wrong password gives USRNAME_PWD_ERR, the unknown CID
		// 20002 gives OFFLINE, and neither opens a session.
		viewer.connectStreamer(10001L, "admin", "wrong");
		viewer.connectStreamer(20002L, "admin", "secret");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.<Object>asList(StreamerPresenceState.USRNAME_PWD_ERR, StreamerPresenceState.OFFLINE), events);
		assertFalse(Relay.hasSession(10001L));
	}

	@Test
	public void blowfishRoundTripGivesBackThePaddedInput() throws Exception {
		byte[] plain = "{\"email\":\"a@b.c\"}      ".getBytes("utf-8");
		byte[] cipher = new byte[plain.length];
		byte[] back = new byte[plain.length];
		// encrypt returns 0 and the cipher text differs from the input. Decrypting gives back
		// every byte, padding included.
		assertEquals(0, Blowfish.getBlowfish().encrypt(plain, cipher));
		assertFalse(Arrays.equals(plain, cipher));
		Blowfish.getBlowfish().decrypt(cipher, back);
		assertArrayEquals(plain, back);
	}

	@Override
	public void onLoginResult(LoginState loginState, int progressRate, LoginError loginError) {
		events.add(loginState);
	}

	@Override
	public void onUpdateCID(long cid) {
		events.add(cid);
	}

	@Override
	public void onSessionStateChange(long streamerCID, RvsSessionState sessionState) {
		events.add(sessionState);
	}

	@Override
	public void onStreamerPresenceState(long streamerCID, StreamerPresenceState state) {
		events.add(state);
	}

	@Override
	public void onStreamerConfigState(long streamerCID, StreamerConfigState state) {
		// Only a successful info fetch is expected, and the fetched info must already be readable
		// when this callback fires.
		assertEquals(StreamerConfigState.INFOGETSUCCESS, state);
		assertNotNull(viewer.getStreamerInfoMgr().getStreamerInfo(streamerCID));
		events.add("info " + viewer.getStreamerInfoMgr().getStreamerInfo(streamerCID).getDeviceName());
	}
}
