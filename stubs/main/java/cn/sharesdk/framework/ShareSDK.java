package cn.sharesdk.framework;

import android.content.Context;

/**
 * Stand-in for ShareSDK's entry point: initSDK registers the sign-in platforms "Wechat", "QQ" and
 * "SinaWeibo", which answer from the account handed in through PlatformDb.setUser, with no
 * network.
 */
public class ShareSDK {

	private static Platform[] platforms;

	private ShareSDK() {
	}

	/** Registers the platforms; a second call keeps the ones already registered. */
	public static synchronized void initSDK(Context context) {
		if (platforms == null) {
			// These three are always registered, whereas ShareSDK itself registers the platforms
			// set in the app's ShareSDK.xml.
			platforms = new Platform[] {
				new Platform("Wechat"), new Platform("QQ"), new Platform("SinaWeibo")
			};
		}
	}

	/** The registered platforms, or null before initSDK. */
	public static synchronized Platform[] getPlatformList() {
		return platforms == null ? null : platforms.clone();
	}

	/** The registered platform of that name, or null. */
	public static synchronized Platform getPlatform(String name) {
		if (platforms != null) {
			for (Platform platform : platforms) {
				if (platform.getName().equals(name)) {
					return platform;
				}
			}
		}
		return null;
	}
}
