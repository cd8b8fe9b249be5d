/*
 * Owns the SQLite file for download records through one shared helper. It creates the download
 * table with an autoincrement _id and columns for path, max, done, status and savepath, and public
 * constants hold those column names. On any version change, up or down, it drops the table and
 * creates it again, which discards every stored row.
 */
package com.download;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

public class DBOpenHelper extends SQLiteOpenHelper {

	private final static String DB_FILENAME = "prisavanNetwork.db";
	public final static String DB_TABLE_NAME = "download" ;
	private static final int DB_VERSION = 1;
	
	private static volatile DBOpenHelper helper = null;
	
	public static int initStatus = 0;
	/**
	 * These take the values 1, 2 and 3 once, at class initialization. Changing initStatus later
	 * does not move them.
	 */
	public static int startStatus =initStatus +1;
	public static int pauseStatus =initStatus +2 ;
	public static int finshStatus =initStatus +3 ;
	
	public synchronized static DBOpenHelper getInstance(Context context) {

		if (helper == null) {
			synchronized (DBOpenHelper.class) {
				if (helper == null) {
					DBOpenHelper temp = new DBOpenHelper(context);
					helper = temp;
				}
			}
		}
		return helper;

	}

	private DBOpenHelper(Context context) {
		super(context, DB_FILENAME, null, DB_VERSION);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// Calling getWritableDatabase here opens the file during construction, running
			// onCreate if the database is new.
			getWritableDatabase().enableWriteAheadLogging();
	    }
	}

	@Override
	public synchronized void  onCreate(SQLiteDatabase db) {
		
		final String CREATE_TABLE_SQL=
			"CREATE TABLE IF NOT EXISTS "
			+ DB_TABLE_NAME
			+"( _id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "path VARCHAR, "
			+ "max INTEGER,"
			+ "done INTEGER,"
			+ "status INTEGER,"
			+"savepath VARCHAR"
			+")";
		db.execSQL(CREATE_TABLE_SQL);
	}

	@Override
	public synchronized void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// A version bump deletes every download row before the table is rebuilt.
		db.execSQL("DROP TABLE IF EXISTS "+DB_TABLE_NAME);
		onCreate(db);
	}

	@SuppressLint("NewApi")
	@Override
	public synchronized void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop the table for getting rid of upgrading failure.
		try{
		    // SQLiteOpenHelper's default onDowngrade throws. Catching it lets a downgrade fall
		    // through to the drop-and-recreate path.
		    super.onDowngrade(db, oldVersion, newVersion);
		}catch(Exception e){}
        onUpgrade(db, oldVersion, newVersion);
	}
	
public synchronized void close(){
		
		// The null check turns a repeated close into a no-op, and clearing helper lets getInstance
		// build a new one.
		if( helper!=null ){
			super.close();
			helper = null;
		}
	}

	public static final String path = "path";
	public static final String max = "max";
	public static final String done = "done";
	public static final String status = "status";
	public static final String savepath = "savepath";

}
