package standin;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import com.taltavik.rvs.jni.NativeDeviceInfo;

/** Stand-in for what the viewer tells the relay about itself; it answers the CID the relay gave. */
@Implements(value = NativeDeviceInfo.class, isInAndroidSdk = false)
public class ShadowNativeDeviceInfo {
	@Implementation
	protected String getCid() {
		return Relay.viewerCid;
	}
}
