/*
 * Opens the app's SQLite database and keeps its two tables, users and userOrder, in the layout
 * written out below. On a fresh database onCreate builds both tables. When the stored version is
 * lower than VERSION, onUpgrade rebuilds each table from the same definitions through
 * copyTableData. copyTableData saves the rows, drops and recreates the table, and reinserts the
 * values of columns that still exist. Because every upgrade performs this full rebuild, oldVersion
 * and newVersion are only logged, and a schema change means editing both definitions and raising
 * VERSION.
 */
package com.prisavan.viewer.camera.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class DatabaseHelper  extends SQLiteOpenHelper{
    private static String TAG = "DatabaseHelper";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on databases created with a lower number.
     */
    private final static int VERSION = 13;


    public DatabaseHelper(Context context, String name) {
        this(context, name, VERSION);
    }

    public DatabaseHelper(Context context, String name, int version) {
        this(context, name, null, version);
    }

    public DatabaseHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
    public void onCreate(SQLiteDatabase db) {
        Log.i(TAG, "onCreate :" + db.getVersion());

        // This users definition must stay identical to the one passed in onUpgrade, or fresh and
        // upgraded installs end with different tables. By SQLite's rules, LONG(20) gives serv_cid
        // NUMERIC affinity, int(2) gives INTEGER, and varchar gives TEXT.
        db.execSQL("create table users("

                + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT,"


                +"serv_type"
                +" int(2),"


                +"serv_cid"
                + " LONG(20),"

                + "servname"
                + " varchar(32),"

                + "name"
                + " varchar(32),"

                +"password"
                +" varchar(20),"

                +"app_version"
                +" varchar(20),"

                +"bind_flag"
                +" varchar(10),"

                +"bind_by_self"
                +" varchar(10),"

                +"ptype"
                +" varchar(10),"

                +"poid"
                +" varchar(10),"

                +"cloud_expireday"
                +" varchar(30),"

                +"cloud_renewexpireday"
                +" varchar(30)"

                +");");
        // userOrder has no primary key or unique column, so duplicate rows are accepted.
        db.execSQL("create table userOrder("
                + "orderId"
                + " varchar(50),"
                + "payId"
                + " varchar(1024),"
                + "account"
                + " varchar(30),"
                + "avscid"
                + " varchar(20),"
                + "payplatform"
                + " varchar(20)"
                + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The rebuild is the same whatever version the file had before.
        Log.i(TAG, " upgrade from version " + oldVersion + " to " + newVersion);
        copyTableData(db, "users" ,
                "create table users("

                        + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT,"


                        +"serv_type"
                        +" int(2),"


                        +"serv_cid"
                        + " LONG(20),"

                        + "servname"
                        + " varchar(32),"

                        + "name"
                        + " varchar(32),"

                        +"password"
                        +" varchar(20),"

                        +"app_version"
                        +" varchar(20),"

                        +"bind_flag"
                        +" varchar(10),"

                        +"bind_by_self"
                        +" varchar(10),"

                        +"ptype"
                        +" varchar(10),"

                        +"poid"
                        +" varchar(10),"

                        +"cloud_expireday"
                        +" varchar(30),"

                        +"cloud_renewexpireday"
                        +" varchar(30)"

                        +");");
        copyTableData(db, "userOrder"
                ,"create table userOrder("
                        + "orderId"
                        + " varchar(50),"
                        + "payId"
                        + " varchar(1024),"
                        + "account"
                        + " varchar(30),"
                        + "avscid"
                        + " varchar(20),"
                        + "payplatform"
                        + " varchar(20)"
                        + ")");


    }

    /**
     * Recreates the table with the given SQL and copies back the old rows,
     * keeping only columns that still exist.
     */
    private void copyTableData(SQLiteDatabase db, String currentTable, String creatSQL) {
        List<String> oldColumn = null;

        List<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();

        Cursor c = null;
        try {
            // An older install may lack the table: it is made empty first, so the rebuild below
            // creates it.
            db.execSQL(creatSQL.replaceFirst("create table", "create table if not exists"));
            c = db.rawQuery("select * from " + currentTable, null);
            if(c != null) {
                // The first column list comes from the existing table, whatever schema it had.
                oldColumn = Arrays.asList(c.getColumnNames());
            }

            // Every row is held in memory as strings keyed by column name, so the copy needs
            // memory in proportion to the table's size.
            while(c.moveToNext()) {
                HashMap<String, String>  item = new HashMap<String, String>();
                for(String colName : oldColumn) {
                    // getString reads every value as text. On reinsert, the new column's affinity
                    // turns numeric text back into numbers for INTEGER and NUMERIC columns.
                    item.put(colName, c.getString(c.getColumnIndex(colName)));
                }
                rows.add(item);
            }
            c.close();
            c = null;

            // The drop and recreate give the table the new definition. creatSQL must begin with
            // lowercase "create table" for the earlier replaceFirst to add "if not exists".
            db.execSQL("DROP TABLE IF EXISTS " + currentTable);
            db.execSQL(creatSQL);
            // oldColumn is reused for the new table's columns, so the copy keeps only names
            // present in both.
            c = db.rawQuery("select * from " + currentTable, null);
            if(c != null) {
                oldColumn = Arrays.asList(c.getColumnNames());
            }
            // For example, if the old users table lacked app_version and had an extra column x,
            // each row is reinserted with x dropped and app_version NULL. _id is copied too, so
            // row ids survive the rebuild.
            for(HashMap<String,String> item : rows) {
                ContentValues values = new ContentValues();
                for(String col : oldColumn) {
                    String val = item.get(col);
                    // NULL values are skipped; the column stays NULL anyway since no defaults are
                    // declared.
                    if( item.containsKey(col) && val!=null){
                        values.put(col, val);
                    }
                }
                db.insert(currentTable, null, values);
            }
        } catch (Exception e) {
            // Errors are logged and rethrown, so the upgrade's transaction rolls back and the old
            // tables and rows stay.
            Log.v(currentTable, e.getMessage(), e);
            e.printStackTrace();
            throw e;
        } finally {
            if(c != null) {
                c.close();
            }
        }
    }


}
