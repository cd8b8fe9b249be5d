package cn.sharesdk.framework;

/**
 * Stand-in for ShareSDK's CustomPlatform, the base of platforms an app adds itself. None is
 * registered; the app only tests for it with instanceof.
 */
public abstract class CustomPlatform extends Platform {

	protected CustomPlatform(String name) {
		super(name);
	}
}
