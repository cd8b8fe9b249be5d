/*
 * A Robolectric shadow that makes isSdkSandboxActivityIntent answer false, so starting an activity
 * from an ActivityGroup never takes the sandbox path.
 */
package com.prisavan.viewer.camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;

/**
 * The host's part for an ActivityGroup: the phone has no SDK sandbox, so no intent starts a
 * sandbox activity (Robolectric's package manager cannot answer the question itself).
 */
@Implements(value = SdkSandboxActivityAuthority.class, isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {
	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		// Every intent is treated as ordinary, whatever its contents or context.
		return false;
	}
}
