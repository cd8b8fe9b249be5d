package standin;

import java.nio.charset.Charset;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import com.taltavik.cbp.CbpMessage;
import com.taltavik.rvs.jni.NativeCommand;

/**
 * Stand-in for the commands the viewer sends to a connected camera (see {@link Relay}). Each
 * answers with a request id; the camera's status for it follows as a message of pid 26.
 */
@Implements(value = NativeCommand.class, isInAndroidSdk = false)
public class ShadowNativeCommand {
	@RealObject
	private NativeCommand realCommand;

	/** Sends the command's status (0 success, -1 no session) after the call returned. */
	private static long status(long cid, boolean done) {
		long requestId = Relay.nextId();
		Relay.post(new CbpMessage(26, 0).putXXLSIZE(0, requestId).putUI(1, done ? 0 : -1));
		return requestId;
	}

	/** The pan/tilt head moves by the given amounts. */
	@Implementation
	protected long ptzMoveCtrl(long cid, int monitorId, int type, int x, int y, int z) {
		synchronized (Relay.class) {
			Relay.Camera camera = Relay.cameras.get(cid);
			boolean open = Relay.sessions.contains(cid);
			if (open) {
				camera.pan += x;
				camera.tilt += y;
			}
			return status(cid, open);
		}
	}

	@Implementation
	protected long requestRmtIframe(long cid, int camId, int streamId) {
		synchronized (Relay.class) {
			return status(cid, Relay.sessions.contains(cid));
		}
	}

	@Implementation
	protected long startRevAudioStream(long cid, int channelId) {
		long id = Relay.nextId();
		synchronized (Relay.class) {
			Relay.talkBack.put(id, cid);
		}
		return id;
	}

	@Implementation
	protected int stopRevAudioStream(long id) {
		synchronized (Relay.class) {
			Relay.released.add("audio");
			Relay.talkBack.remove(id);
		}
		return 0;
	}

	/** Custom data: the camera answers each request it knows, after the call returned. */
	@Implementation
	protected int sendCustomData(final long cid, byte[] data) {
		final String reply;
		synchronized (Relay.class) {
			Relay.Camera camera = Relay.cameras.get(cid);
			if (camera == null || !Relay.sessions.contains(cid)) {
				return -1;
			}
			reply = CameraCustomData.answer(camera, new String(data, Charset.forName("UTF-8")));
		}
		if (reply != null) {
			Relay.later(new Runnable() {
				@Override
				public void run() {
					ReflectionHelpers.callInstanceMethod(realCommand, "onRecvCustomData", ClassParameter.from(long.class, cid),
							ClassParameter.from(byte[].class, reply.getBytes(Charset.forName("UTF-8"))));
				}
			});
		}
		return 0;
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
