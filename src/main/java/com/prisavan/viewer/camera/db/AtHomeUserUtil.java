/*
 * Static helpers that write rows of the local users table through InfoProvider, passing
 * InfoProviderMetaData.UserTableMetaData.CONTENT_URI on every call. Rows are added with addCid,
 * changed either by their _id row key or by serv_cid, and removed in the same two ways. Each edit
 * method puts only the columns it names into ContentValues, so columns it leaves out keep their
 * stored values.
 */
package com.prisavan.viewer.camera.db;

import android.content.ContentValues;

import com.prisavan.viewer.camera.utils.CommonUtil;

public class AtHomeUserUtil {
	/**
	 * Inserts a full row; InfoProvider.insert throws SQLException when the insert fails, so a
	 * failure reaches the caller. The int flags go into varchar columns, whose TEXT affinity
	 * stores them as text: a bindflag of 1 is read back as "1".
	 */
	public static void addCid(InfoProvider infoDb,String account, String password,String cid, int bindflag,int bindbySelf,int cloudtype,int cloudpid,String cloudexpireday,String cloudrenewexpireday) {
        ContentValues values = new ContentValues();
        values.put("serv_type", 0);
        values.put("serv_cid", cid);
        values.put("name", account);
        values.put("password", password);
        values.put("bind_flag", bindflag);
        values.put("bind_by_self", bindbySelf);
        values.put("ptype", cloudtype);
        values.put("poid", cloudpid);
        values.put("cloud_expireday", cloudexpireday);
        values.put("cloud_renewexpireday", cloudrenewexpireday);
        infoDb.insert(InfoProviderMetaData.UserTableMetaData.CONTENT_URI, values);
	}
    /**
     * Short form: serv_type and the bind and cloud columns stay NULL, since the users table
     * declares no defaults.
     */
    public static void addCid(InfoProvider infoDb,String account, String password,String cid) {
        ContentValues values = new ContentValues();
        values.put("serv_cid", cid);
        values.put("name", account);
        values.put("password", password);
        infoDb.insert(InfoProviderMetaData.UserTableMetaData.CONTENT_URI, values);
    }
	
	/**
	 * Targets one row by its _id. serv_type arrives as a String, which the INTEGER-affinity
	 * serv_type column stores as a number when it reads as one.
	 */
	public static void editCid(InfoProvider infoDb,String cid_id, String account, String password,String cid,String servname,String serv_type ) {
		ContentValues values = new ContentValues();
		values.put("serv_cid", cid);
		values.put("name", account);
		values.put("password", password);
		values.put("servname", servname);
		values.put("serv_type", serv_type);
		infoDb.update(InfoProviderMetaData.UserTableMetaData.CONTENT_URI, values,
				"_id=?", new String[] { cid_id });
	}
	/**
	 * Changes name and password on every row whose serv_cid matches, since serv_cid carries no
	 * unique constraint.
	 */
	public static void editByCid(InfoProvider infoDb, String account, String cid,String cpasswd) {
		ContentValues values = new ContentValues();
		values.put("name", account);
		values.put("password", cpasswd);
        infoDb.update(InfoProviderMetaData.UserTableMetaData.CONTENT_URI, values,
                "serv_cid=?", new String[] { cid });
	}
	/**
	 * servname is written only when CommonUtil.notEmpty accepts it, so an empty name keeps the
	 * stored one. Putting serv_cid again with the matched value leaves it unchanged.
	 */
	public static void editByCid(InfoProvider infoDb, String account,String password, String cid,String servname,int servType) {
		ContentValues values = new ContentValues();
		values.put("serv_cid", cid);
		values.put("name", account);
		values.put("password", password);
		if(CommonUtil.notEmpty(servname)){
		    values.put("servname",servname);
		}
		values.put("serv_type", servType);
        infoDb.update(InfoProviderMetaData.UserTableMetaData.CONTENT_URI, values,
                "serv_cid=?", new String[] { cid });
	}
    /**
     * app_version is written even when null, while servname follows the same notEmpty rule as
     * above.
     */
    public static void editByCid(InfoProvider infoDb,String cid,String servname,int servType,String app_version) {
        ContentValues values = new ContentValues();
        values.put("serv_cid", cid);
        values.put("serv_type", servType);
        if(CommonUtil.notEmpty(servname)){
            values.put("servname",servname);
        }
        values.put("app_version", app_version);
        infoDb.update(InfoProviderMetaData.UserTableMetaData.CONTENT_URI, values,
                "serv_cid=?", new String[] { cid });
    }
    /**
     * cloud_renewexpireday is not touched here; only the long form of addCid writes it.
     */
    public static void editByCid(InfoProvider infoDb,String cid,int cloudType,int cloudPid,String cloudExpire) {
        ContentValues values = new ContentValues();
        values.put("serv_cid", cid);
        values.put("ptype", cloudType);
        values.put("poid", cloudPid);
        values.put("cloud_expireday", cloudExpire);

        infoDb.update(InfoProviderMetaData.UserTableMetaData.CONTENT_URI, values,
                "serv_cid=?", new String[] { cid });
    }

    /**
     * Removes the single row with this _id, not by serv_cid.
     */
    public static void deleteById(InfoProvider infoDb,String cid_id) {
        infoDb.delete(InfoProviderMetaData.UserTableMetaData.CONTENT_URI, "_id=?", new String[]{cid_id});
    }
    public static void deleteByCid(InfoProvider infoDb,String cid) {
        // Removes every row carrying this serv_cid.
        infoDb.delete(InfoProviderMetaData.UserTableMetaData.CONTENT_URI, "serv_cid=?", new String[]{cid});
    }
	/**
	 * 修改ID为[user_id]需要显示的名字
	 * @param infoDb 数据库操作类
	 * @param user_id 用户ID
	 * @param servname 需要显示的名字
	 */
	public static void editServname(InfoProvider infoDb,String user_id, String servname) {

		ContentValues values = new ContentValues();

		values.put(
				"servname",
				servname);

		// Keyed by _id, whereas editServnameByCid below keys on serv_cid and may rename several
		// rows.
		infoDb.update(
				InfoProviderMetaData.UserTableMetaData.CONTENT_URI,
				values, "_id=?", new String[]{user_id});
	}

    public static void editServnameByCid(InfoProvider infoDb,String cid, String servname) {

        ContentValues values = new ContentValues();

        values.put(
                "servname",
                servname);

        infoDb.update(
                InfoProviderMetaData.UserTableMetaData.CONTENT_URI,
                values, "serv_cid=?", new String[]{cid});
    }
	

}
