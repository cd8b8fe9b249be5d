package standin;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import com.taltavik.cbp.CbpMessage;
import com.taltavik.rvs.jni.NativeCommand;

/**
 * Stand-in for the commands the viewer sends to a connected camera (see {@link Relay}). Each
 * answers with a request id; the camera's status for it follows as a message of pid 26.
 */
@Implements(value = NativeCommand.class, isInAndroidSdk = false)
public class ShadowNativeCommand {
	/** Sends the command's status (0 success, -1 no session) after the call returned. */
	private static long status(long cid, boolean done) {
		long requestId = Relay.nextId();
		Relay.post(new CbpMessage(26, 0).putXXLSIZE(0, requestId).putUI(1, done ? 0 : -1));
		return requestId;
	}

	/** The camera takes a new login user and password. */
	@Implementation
	protected long setRmtLoginInfo(long cid, String user, String password) {
		synchronized (Relay.class) {
			boolean open = Relay.sessions.contains(cid);
			if (open) {
				Relay.cameras.get(cid).user = user;
				Relay.cameras.get(cid).password = password;
			}
			return status(cid, open);
		}
	}
}
