/*
 * Answers NativeAuth's native calls from the shared Relay state instead of running native code;
 * results reach the app as CbpMessages posted to the main looper, never during the call itself.
 */
package standin;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import com.taltavik.cbp.CbpMessage;
import com.taltavik.rvs.jni.NativeAuth;
import com.taltavik.rvs.viewer.constant.LoginError;
import com.taltavik.rvs.viewer.constant.LoginState;
import com.taltavik.rvs.viewer.constant.RvsOSType;
import com.taltavik.rvs.viewer.constant.RvsSessionState;
import com.taltavik.rvs.viewer.constant.StreamerConfigState;
import com.taltavik.rvs.viewer.constant.StreamerPresenceState;

/**
 * Stand-in for the relay login and the camera connections (see {@link Relay}). The company id,
 * key, app id and licence are recorded, not checked.
 */
@Implements(value = NativeAuth.class, isInAndroidSdk = false)
public class ShadowNativeAuth {
	@RealObject
	private NativeAuth realAuth;

	@Implementation
	protected int setAuthInfo(String companyId, String companyKey, String appId, String license, String symbol) {
		Relay.authInfo = new String[] { companyId, companyKey, appId, license, symbol };
		return 0;
	}

	/** Login: the relay gives the viewer a CID and reports CONNECTED. */
	@Implementation
	protected int start() {
		synchronized (Relay.class) {
			// Only the first start assigns a viewer CID; later calls reuse it, and every login
			// reports CONNECTED with no error.
			if (Relay.viewerCid == null) {
				Relay.viewerCid = String.valueOf(80000000L + Relay.nextId());
			}
		}
		Relay.post(new CbpMessage(0, 6).putStr(6, Relay.viewerCid));
		Relay.post(new CbpMessage(15, 0).putUI(0, LoginState.CONNECTED.intValue()).putUI(1, 100)
				.putUI(2, LoginError.NOERR.intValue()));
		return 0;
	}

	@Implementation
	protected int setAvsCid(long cid, String userName, String password) {
		Relay.Camera camera = Relay.camera(cid);
		StreamerPresenceState presence;
		synchronized (Relay.class) {
			if (!Relay.registered.contains(cid)) {
				Relay.registered.add(cid);
			}
			if (camera == null) {
				presence = StreamerPresenceState.OFFLINE;
			} else if (!camera.user.equals(userName) || !camera.password.equals(password)) {
				presence = StreamerPresenceState.USRNAME_PWD_ERR;
			} else {
				presence = StreamerPresenceState.ONLINE;
				if (!Relay.sessions.contains(cid)) {
					Relay.sessions.add(cid);
				}
			}
		}
		Relay.post(new CbpMessage(15, 5).putXXLSIZE(0, cid).putUI(1, presence.intValue()));
		if (presence == StreamerPresenceState.ONLINE) {
			Relay.post(new CbpMessage(15, 4).putXXLSIZE(0, cid).putUI(1, StreamerConfigState.INFOGETSUCCESS.intValue()));
			Relay.post(new CbpMessage(15, 1).putXXLSIZE(0, cid).putUI(1, RvsSessionState.CONNECTED.intValue()));
		}
		return 0;
	}

	/** The viewer's address changed: the relay reports again each camera it has a session with. */
	@Implementation
	protected int setLoacalIp(String ip) {
		synchronized (Relay.class) {
			for (long cid : Relay.sessions) {
				Relay.post(new CbpMessage(15, 5).putXXLSIZE(0, cid).putUI(1, StreamerPresenceState.ONLINE.intValue()));
			}
		}
		return 0;
	}

	@Implementation
	protected int delAvsCid(long cid) {
		synchronized (Relay.class) {
			Relay.sessions.remove(cid);
			Relay.registered.remove(cid);
		}
		return 0;
	}

	/** Reports every camera marked as on this LAN. */
	@Implementation
	protected int startLansearch() {
		synchronized (Relay.class) {
			for (final Relay.Camera camera : Relay.cameras.values()) {
				if (camera.onLan) {
					Relay.later(new Runnable() {
						@Override
						public void run() {
							ReflectionHelpers.callInstanceMethod(realAuth, "onLanSearchResult",
									ClassParameter.from(long.class, camera.cid), ClassParameter.from(String.class, camera.name),
									ClassParameter.from(int.class, RvsOSType.LINUX.intValue()));
						}
					});
				}
			}
		}
		return 0;
	}

	@Implementation
	protected boolean checkSameLanNetWork(long cid) {
		Relay.Camera camera = Relay.camera(cid);
		return camera != null && camera.onLan;
	}
}
