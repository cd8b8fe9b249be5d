/*
 * Offers ContentProvider-style delete, insert, query, update and getType calls over the users
 * table of athome.db, without being a ContentProvider subclass. A UriMatcher sorts each URI into
 * the whole users collection or a single users/<id> row. The single form adds an _id condition in
 * front of any where clause the caller gives. All instances share one static DatabaseHelper: each
 * constructor replaces it, and close() closes whichever helper is current.
 */
package com.prisavan.viewer.camera.db;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;

public class InfoProvider {

	/**
	 * Static, so a new InfoProvider replaces the helper that every earlier instance also uses.
	 */
	private static DatabaseHelper dh;
	
	public static final int INCOMING_USER_COLLECTION = 1;
	public static final int INCOMING_USER_SINGLE = 2;
	
	public static final UriMatcher uriMatcher;
	static {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		// The # pattern matches only a numeric segment: users/5 maps to INCOMING_USER_SINGLE,
		// users/abc to no match.
		uriMatcher.addURI("com.taltavik.athome.generic.InfoProvider", "users", INCOMING_USER_COLLECTION);
		uriMatcher.addURI("com.taltavik.athome.generic.InfoProvider", "users/#", INCOMING_USER_SINGLE);
	}

	/**
	 * Column whitelist for query(). SQLiteQueryBuilder rejects a requested column missing from it
	 * with IllegalArgumentException, which query() swallows.
	 */
	public static HashMap<String, String> userProjectionMap;
	
	static
	{
		userProjectionMap = new HashMap<String, String>();
		userProjectionMap.put("_id", "_id");
		userProjectionMap.put("name", "name");
		userProjectionMap.put("password", "password");
		userProjectionMap.put("servname", "servname");
		userProjectionMap.put("serv_cid", "serv_cid");
		userProjectionMap.put("serv_type", "serv_type");
        userProjectionMap.put("app_version", "app_version");
		userProjectionMap.put("bind_flag", "bind_flag");
		userProjectionMap.put("bind_by_self", "bind_by_self");
		userProjectionMap.put("ptype", "ptype");
		userProjectionMap.put("poid", "poid");
		userProjectionMap.put("cloud_expireday", "cloud_expireday");
		userProjectionMap.put("cloud_renewexpireday", "cloud_renewexpireday");
	}
	
	
	public InfoProvider(Context context)
	{
		dh= new DatabaseHelper(context , "athome.db");
	}
	
	public SQLiteOpenHelper getDbHelper() {
		return dh;
	}
	
	public int delete(Uri uri, String where, String[] whereArgs)
	{
		SQLiteDatabase db = dh.getWritableDatabase();
		
		int count = 0;
		
		switch (uriMatcher.match(uri)) {
		
		case INCOMING_USER_COLLECTION:
		
			count = db.delete("users", where, whereArgs);
			break;
		case INCOMING_USER_SINGLE:
			// The path segments of users/5 are [users, 5], so index 1 is the row id. It is spliced
			// in as SQL text, and the caller's where is ANDed in parentheses, with whereArgs
			// binding only that part.
			String user_id = uri.getPathSegments().get(1);
			count = db.delete("users", 
					"_id" + "=" + user_id
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""),
					whereArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI" + uri);
			
		}
		
		return count;
		
	}
	/**
	 * A null where clause deletes every row of users.
	 */
	public void removeAllCid(){
		SQLiteDatabase db = dh.getWritableDatabase();
		db.delete("users",null,null);
	}
	
	public String getType(Uri uri) {
		String uritype;
		switch (uriMatcher.match(uri)) {
		case INCOMING_USER_COLLECTION:
		{
			uritype = "vnd.android.cursor.dir/vnd.athome.user";
			break;
		}
		case INCOMING_USER_SINGLE:
		{
			uritype = "vnd.android.cursor.item/vnd.athome.user";
			break;
		}
			default:
				throw new IllegalArgumentException("Unknown URI" + uri);	
		}
		return uritype;
	}
	
	public Uri insert(Uri uri, ContentValues values)
	{
		SQLiteDatabase db = dh.getWritableDatabase();
		long rowId=0;
		// The URI is not matched here, so every insert goes to users. db.insert returns -1 on
		// failure, which falls through to the SQLException; AUTOINCREMENT ids start at 1.
		rowId = db.insert("users", null, values);
		
		if (rowId > 0) {
			return ContentUris.withAppendedId(InfoProviderMetaData.UserTableMetaData.CONTENT_URI, rowId);
		}
		throw new SQLException("Failed to insert row into" + uri);
		
		
	}
	
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		Cursor c = null;
		
		
		try
		{
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			
			switch (uriMatcher.match(uri)) {
			case INCOMING_USER_COLLECTION:{
				qb.setTables("users");
				qb.setProjectionMap(userProjectionMap);
				break;
			}
			case INCOMING_USER_SINGLE:{
				qb.setTables("users");
				qb.setProjectionMap(userProjectionMap);
				// Single-row queries put _id=<id> in front of the caller's selection.
				qb.appendWhere("_id" + "=" + uri.getPathSegments().get(1));
				break;
			}
			// Unmatched URIs set no table; whatever the query then throws is caught below.
			default:
				break;
			}
			
			String orderBy;
			if(TextUtils.isEmpty(sortOrder)) {
				// Without a sort order, rows come newest first by _id.
				orderBy = "_id desc";
			}
			else {
				orderBy =  sortOrder;
			}
			SQLiteDatabase db = dh.getWritableDatabase();
			c = qb.query(db, projection, selection, selectionArgs, null, null,
					orderBy);
			
		}
		catch(Exception exception){}
		
		// Null when the query throws, so callers must check for null before using the cursor.
		return c;
		
	}
	
	public int update(Uri uri, ContentValues values, String where, String[] whereArgs)
	{
		SQLiteDatabase db = dh.getWritableDatabase();
		int count;
		
		switch (uriMatcher.match(uri)) {
		
		case INCOMING_USER_COLLECTION:
		{
			count = db.update("users", values, where, whereArgs);
			break;
		}
		case INCOMING_USER_SINGLE:
		{
			// Same _id splicing as in delete, with whereArgs binding only the caller's clause.
			count = db.update("users", values, "_id" + "="
					+ uri.getPathSegments().get(1) + (!TextUtils.isEmpty(where)?" AND (" + where + ")" : ""), whereArgs);
			break;
		}
			default:
				throw new IllegalArgumentException("Unknown URI" + uri);
		}
		
		return count;
			
	}
	/**
	 * Closes the helper shared by all instances and always returns 0; a later getWritableDatabase
	 * call opens the database again.
	 */
	public int close() {
		dh.close();
		return 0;
	}

}
