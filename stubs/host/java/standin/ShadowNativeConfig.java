package standin;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import com.taltavik.rvs.jni.NativeConfig;
import com.taltavik.rvs.viewer.bean.StreamerInfo;

/** Stand-in for the relay's information on the connected cameras (see {@link Relay}). */
@Implements(value = NativeConfig.class, isInAndroidSdk = false)
public class ShadowNativeConfig {
	/** A camera's information is known while its session is open. */
	@Implementation
	protected StreamerInfo getStreamerInfo(long cid) {
		synchronized (Relay.class) {
			return Relay.sessions.contains(cid) ? Relay.cameras.get(cid).info() : null;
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
