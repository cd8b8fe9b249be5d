/*
 * Tells whether a platform is one of the fixed names whose sign-in yields user details.
 */
package com.prisavan.viewer.camera;

import cn.sharesdk.framework.Platform;

/**
 * Which ShareSDK platforms the app can sign in with.
 */
public class ShareLoginTool {
	private static final String[] USER_INFO_PLATFORMS = { "Wechat", "QQ", "SinaWeibo" };

	/**
	 * @return true for the platforms that give the user's id and name
	 */
	public static boolean canGetUserInfo(Platform platform) {
		// An exact, case-sensitive match against platform.getName(). Any other name, such as a
		// different spelling, gives false.
		for (String name : USER_INFO_PLATFORMS) {
			if (name.equals(platform.getName())) {
				return true;
			}
		}
		return false;
	}
}
