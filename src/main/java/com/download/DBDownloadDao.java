/*
 * Gives singleton access to the download table through DBOpenHelper's shared writable database.
 * insert, delete, update and query are synchronized on the DAO. Each first waits in 10 ms sleeps
 * while isDbLockedByCurrentThread reports true, then runs its statement and logs it. Exceptions
 * are caught and turned into default results: -1 for insert, 0 for delete and update, and a null
 * cursor for query.
 */
package com.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class DBDownloadDao {

	private static final String Tag =  DBDownloadDao.class.getSimpleName();
	
	/**
	 * Read by getInstance before it takes the lock, so a DAO built in another thread is seen fully
	 * set up.
	 */
	private static volatile DBDownloadDao mDao = null;
	private static String DEFAULT_SORT_ORDER = "_id desc";
	
	private DBOpenHelper helper;
	private SQLiteDatabase db;
	
	public synchronized static DBDownloadDao getInstance(Context context){
		if(mDao==null  ){
			synchronized (DBDownloadDao.class) {
				if (mDao == null) {
					DBDownloadDao temp = new DBDownloadDao(context);
					mDao = temp;
				}
			}
		}
		return mDao;
	}
	
	/**
	 * Closes the shared helper and clears the singleton. Because DBOpenHelper.close also clears
	 * its own instance, the next getInstance builds a fresh DAO and helper.
	 */
	public synchronized void close(){
		if(mDao!=null){
			helper.close();
			mDao=null;
		}
	}
	
	
	/**
	 * The writable database is opened once here and reused by every statement for as long as this
	 * DAO lives.
	 */
	public DBDownloadDao(Context context){
		helper = DBOpenHelper.getInstance(context);
		db = helper.getWritableDatabase();
	}
	
	public synchronized long insert(ContentValues values) {

		long id = -1;
		// Loops for as long as the calling thread holds the database lock, checking again every 10
		// ms.
		while (db.isDbLockedByCurrentThread()){
			Log.w(Tag, "insert === db is locked by other  or current threads!" );
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		try {
			id = db.insert(DBOpenHelper.DB_TABLE_NAME, null, values);
			Log.d(Tag, "insert id="+id);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(Tag, "insert e="+e.toString() );
		}
		return id;
	}

	public synchronized int delete(String whereClause, String[] whereArgs) {
		int counts = 0;
		while (db.isDbLockedByCurrentThread()){
			Log.w(Tag, "delete === db is locked by other  or current threads!" );
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		try {
			counts = db.delete(DBOpenHelper.DB_TABLE_NAME, whereClause, whereArgs);
			// An empty whereArgs array makes this log line throw, and the catch logs it. counts
			// already holds the delete result, so it is still returned.
			if(whereArgs!=null)Log.d(Tag, "delete counts="+counts+";url="+whereArgs[0]);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(Tag, "delete e="+e.toString() );
		}
		return counts;
	}

	public synchronized int update(ContentValues values, String whereClause, String[] whereArgs) {
		
		int counts = 0;
		
		while (db.isDbLockedByCurrentThread()){
			Log.w(Tag, "update === db is locked by other  or current threads!" );
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		try {
			counts = db.update(DBOpenHelper.DB_TABLE_NAME, values, whereClause, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(Tag, "e="+e.toString() );
		}
		return counts;
	}

	public synchronized Cursor query(String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		
		Cursor cusor = null;
		while (db.isDbLockedByCurrentThread()){
			Log.w(Tag, "query === db is locked by other  or current threads!" );
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		String orderBy = sortOrder;
		// A null sortOrder falls back to "_id desc", which returns the newest rows first.
		if (orderBy == null) {
			orderBy = DEFAULT_SORT_ORDER;
		}
		
		// This log sits outside the try, so a non-null but empty selectionArgs throws out of
		// query.
		if(selectionArgs!=null)Log.w(Tag, "query selectionArgs="+selectionArgs[0] );
		
		try {
			cusor = db.query(DBOpenHelper.DB_TABLE_NAME, projection, selection, selectionArgs, null, null, orderBy);
			Log.e(Tag, "cusor counts="+cusor.getCount() );
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(Tag, "query e="+e.toString() );
		}
		// Null if the query failed. Otherwise the caller receives the open cursor and must close
		// it.
		return cusor;
		
	}
	
	
}
