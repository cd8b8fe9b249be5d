/*
 * Keeps one SQLite row per clip file name, with the location text and the save time in
 * milliseconds; newVideoSnapped writes a row and getAddress reads its location back.
 */
package com.prisavan.viewer.camera.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Where each clip recorded from the live view was taken: the camera's location when the clip was
 * saved, by the clip's file name.
 */
public class VideoInfoDBManager extends SQLiteOpenHelper {
	private static final String TABLE = "video_info";

	public VideoInfoDBManager(Context context) {
		super(context, "video_info.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table " + TABLE + "(video_name TEXT PRIMARY KEY, location TEXT, time INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void newVideoSnapped(String videoFileName, String location) {
		ContentValues values = new ContentValues();
		values.put("video_name", videoFileName);
		values.put("location", location);
		values.put("time", System.currentTimeMillis());
		// replace overwrites the row when the file name, the primary key, already exists, so
		// saving a clip again keeps only its latest location and time.
		getWritableDatabase().replace(TABLE, null, values);
	}

	/**
	 * @return the location the clip was taken at, or null when it is not known
	 */
	public String getAddress(String videoFileName) {
		Cursor c = getReadableDatabase().query(TABLE, new String[] { "location" }, "video_name = ?",
				new String[] { videoFileName }, null, null, null);
		try {
			// null also comes back when the stored location itself is null; the cursor is closed
			// either way.
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}
}
