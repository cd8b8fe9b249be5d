/*
 * Holds the provider authority and the users table's content uri built from it.
 */
package com.prisavan.viewer.camera.db;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Names of the camera table that InfoProvider serves.
 */
public class InfoProviderMetaData {
	public static final String AUTHORITY = "com.taltavik.athome.generic.InfoProvider";

	/**
	 * BaseColumns adds the standard _ID and _COUNT column names.
	 */
	public static final class UserTableMetaData implements BaseColumns {
		/** The uri InfoProvider matches for the users table. */
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/users");
	}
}
