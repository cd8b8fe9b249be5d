/*
 * Serves the download table held by DBDownloadDao through a ContentProvider, with one URI for the
 * whole table and download/<id> for a single row. Each operation matches the URI, passes the
 * caller's selection unchanged for the table, and for a row ANDs the parsed id onto it. Changes
 * are announced on fixed URIs: deletes on CONTENT_URI_DELETE, updates on CONTENT_URI_UPDATE and
 * inserts on the new row's URI, so observers must listen there.
 */
package com.download;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

public class MonitorClientDownloadContentProvider extends ContentProvider {
	/**
	 * 类型前面
	 */
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.prisavan.download";
	/**
	 * item 类型前面
	 */
	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.prisavan.download.item";

	/**
	 * 表明
	 */
	private static final String PATH = "download";
	/**
	 * 路径
	 */
	private static final String CONTENT  ="content://";

	/**
	 * 提供者
	 */
	private static  String AUTHORITY = "com.prisavan.viewer.cameras.monitor.downloadinfo.provider";
	
	/**
	 * 所有标识
	 */
	private static final int ALL = 1;
	/**
	 * 单项标识
	 */
	private static final int ITEM = 2;

	/**
	 * 所有path
	 */
	public static final Uri CONTENT_URI =  Uri.parse(CONTENT+AUTHORITY +"/"+ PATH);
	/**
	 * 删除操作的Path
	 */public static final Uri CONTENT_URI_DELETE =  Uri.parse(CONTENT+AUTHORITY +"/"+ PATH+"/delete");
	/**
	 * 更新操作的Path
	 */
	public static final Uri CONTENT_URI_UPDATE =  Uri.parse(CONTENT+AUTHORITY +"/"+ PATH+"/update");
	
	/**
	 * Only the table and numeric-row paths are registered, so the delete and update URIs serve
	 * only for notifications; querying, updating or deleting through them throws, and inserting
	 * returns null.
	 */
	private static UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

	/**
	 * 自定义的数据库
	 */
 	private DBDownloadDao dbHelper = null;

	static {
		matcher.addURI(AUTHORITY, PATH, ALL);//匹配所有
		matcher.addURI(AUTHORITY, PATH + "/#", ITEM);//matcher.match(uri)会匹配相同的Uri返回结果一个表示跳转标识
	}
	
	/**
	 * 删除一项
	 * @param uri
	 * @param selection
	 * @param selectionArgs
	 * @return
	 */
	private int deleteItem(Uri uri, String selection, String[] selectionArgs){
		// The matcher's "#" pattern already required a numeric last segment, so parsing the id
		// here works.
		long _id = ContentUris.parseId(uri);
		// The id from the URI is ANDed after any caller selection, in parentheses. For example,
		// selection "state=1 or state=2" on .../download/5 becomes "(state=1 or state=2) and _id=5".
		String tempwhere = BaseColumns._ID+"="+_id;
		int count = 0;
		if(selection != null && !"".equals(selection)){
			tempwhere = "(" + selection + ") and "+ tempwhere;
		}
		count = dbHelper.delete(tempwhere, selectionArgs);
		// Nothing is announced when no row matched.
		if(count>0){
			dNotifyChange(CONTENT_URI_DELETE,null);//删除成功直接发出通知
		}
		return count;
		
	}
	
	@Override
	/**
	 * 删除
	 */
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = 0;
		switch (matcher.match(uri)) {
		case ALL:
			// The selection goes to the DAO unchanged, and the change is announced even when zero
			// rows were deleted, unlike the single-row case.
			count = dbHelper.delete(selection, selectionArgs);
			//发出删除通知
			getContext().getContentResolver().notifyChange(CONTENT_URI_DELETE, null);
			break;
		case ITEM:
			count = deleteItem(uri, selection, selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unkwon Uri:"+ uri.toString());
		}
		
		return count;
	}

	@Override
	/**
	 * 根据uri返回类型
	 */
	public String getType(Uri uri) {
		// The empty default is never returned, because any unmatched URI throws.
		String type = "";
		switch (matcher.match(uri)) {
			case ALL:
				type = CONTENT_TYPE;
				break;
			case ITEM:
				type = CONTENT_ITEM_TYPE;
				break;
			default:
				throw new IllegalArgumentException("Error Uri: " + uri);
		}
		return type;
	}
	
	/**
	 * 通知 
	 * @param uri
	 * @param observer
	 */
	private void dNotifyChange(Uri uri, ContentObserver observer){
		getContext().getContentResolver().notifyChange(uri, null);//忽略observer参数，通知所有监听
	}
	
	
	@Override
	/**
	 * 插入
	 */
	public Uri insert(Uri uri, ContentValues values) {
		// Only the table URI accepts inserts; a row URI or null values returns null without
		// touching the database.
		if(matcher.match(uri) != ALL || values == null){
			return null;
		}
		
		long _id = dbHelper.insert(values);
		Uri new_url = null;
		if(_id>0){
			// For example id 7 gives .../download/7. An id of zero or less returns null and sends
			// no notification.
			new_url = ContentUris.withAppendedId(uri, _id);
			dNotifyChange(new_url, null);
		}
		
		return new_url;
	}

	@Override
	/**
	 * 创建数据提供对象
	 */
	public boolean onCreate() {
		// The DAO is fetched once per provider and shared by every operation below.
		dbHelper = DBDownloadDao.getInstance(getContext());
		return true;
	}
	
	
	private Cursor queryItem(Uri uri, String selection,String[] projection, String[] selectionArgs, String sortOrder){
		long _id = ContentUris.parseId(uri);
		String tempwhere = " "+BaseColumns._ID+"="+_id;
		// A null selection is safe because "".equals(null) is false and the null check follows;
		// both null and empty leave only the id condition.
		if(!"".equals(selection) &&selection != null){
			tempwhere = "(" + selection + ") and " + tempwhere;
		}
		return dbHelper.query(projection, tempwhere, selectionArgs, sortOrder);
	}

	@Override
	/**
	 * 查询
	 */
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor cursor = null;
		switch (matcher.match(uri)) {
			case ALL:
				cursor =  dbHelper.query(projection, selection, selectionArgs, sortOrder);
				break;
			case ITEM:
				cursor = queryItem(uri, selection, projection, selectionArgs, sortOrder);
				break;
			default:
				throw new IllegalArgumentException("unknow uri"+uri.toString());
		}
		return cursor;
	}
	
	private int updateItem(Uri uri,ContentValues values, String selection, String[] selectionArgs){
		long _id = ContentUris.parseId(uri);
		String tempwhere = BaseColumns._ID+"="+_id;
		if(selection != null && !"".equals(selection)){
			tempwhere = "(" + selection + ") and "+ tempwhere;
		}
		return dbHelper.update(values, tempwhere, selectionArgs);
	}

	@Override
	/**
	 * 更新
	 */
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int count = 0;
		switch (matcher.match(uri)) {
		case ALL:
			count = dbHelper.update(values, selection, selectionArgs);
			break;
		case ITEM:
			count = updateItem(uri, values, selection, selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unkwon Uri:"+ uri.toString());
		}
		// Both table and row updates are announced on the one update URI, and only when at least
		// one row changed.
		if(count>0){
			dNotifyChange(CONTENT_URI_UPDATE,null);
		}
		return count;
	}

}
