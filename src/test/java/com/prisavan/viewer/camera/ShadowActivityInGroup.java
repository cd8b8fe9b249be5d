/*
 * A Robolectric shadow for every Activity that adds one fallback to getParent, so that a child
 * activity hosted in an ActivityGroup can reach its group.
 */
package com.prisavan.viewer.camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;

/**
 * The host's part for an ActivityGroup: a child activity's parent is the group that started it,
 * as Android sets it when it attaches the child (Robolectric answers only a parent set by a test).
 */
@Implements(Activity.class)
public class ShadowActivityInGroup extends ShadowActivity {
	@RealObject
	private Activity activity;

	@Implementation
	@Override
	protected Activity getParent() {
		Activity parent = super.getParent();
		// A parent set through the shadow wins. Otherwise the mParent field, filled when the child
		// was attached, is read by reflection, and it stays null for a top-level activity.
		return parent != null ? parent : (Activity) ReflectionHelpers.getField(activity, "mParent");
	}
}
