package standin;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import com.taltavik.rvs.jni.NativeConfig;
import com.taltavik.rvs.viewer.bean.RvsCameraInfo;
import com.taltavik.rvs.viewer.bean.StreamerInfo;

/** Stand-in for the relay's information on the connected cameras (see {@link Relay}). */
@Implements(value = NativeConfig.class, isInAndroidSdk = false)
public class ShadowNativeConfig {
	/**
	 * A camera the viewer asked for has information: all of it while its session is open, an
	 * empty one before.
	 */
	@Implementation
	protected StreamerInfo getStreamerInfo(long cid) {
		synchronized (Relay.class) {
			if (!Relay.registered.contains(cid)) {
				return null;
			}
			Relay.Camera camera = Relay.cameras.get(cid);
			return camera != null ? camera.info() : new StreamerInfo("", 0, "", 0, new RvsCameraInfo[0]);
		}
	}

	@Implementation
	protected int setStreamerName(long cid, String name) {
		synchronized (Relay.class) {
			if (!Relay.sessions.contains(cid)) {
				return -1;
			}
			Relay.cameras.get(cid).name = name;
			return 0;
		}
	}
}
