package standin;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import com.taltavik.rvs.jni.NativeBase;

/** Stand-in for the native SDK's start and shutdown. */
@Implements(value = NativeBase.class, isInAndroidSdk = false)
public class ShadowNativeBase {
	/**
	 * Both paths are ignored and 0 is always returned.
	 */
	@Implementation
	protected int sysInit(String storage, String configurationpath) {
		return 0;
	}

	@Implementation
	protected int sysDestroy() {
		synchronized (Relay.class) {
			Relay.sysDestroyCalls++;
		}
		return 0;
	}

	@Implementation
	protected String getSDKVersion() {
		return "stand-in";
	}
}
