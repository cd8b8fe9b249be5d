/*
 * Keeps the local table of camera entries behind UserTableMetaData.CONTENT_URI, with row id,
 * server name, cid, user name, password and bind fields. Writers pass cid, user name and password
 * through CommUtil.blowfishEcvrypt before handing them to AtHomeUserUtil, and readers pass the
 * stored columns back through CommUtil.blowfishDecrypt. Every lookup by cid therefore applies the
 * same transform to its argument as the writes did. One instance and one InfoProvider are shared
 * through static fields, created by the first getInstance call with the context given then.
 */
package com.prisavan.viewer.camera.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.http.bean.Binds;
import com.prisavan.viewer.camera.db.AtHomeUserUtil;
import com.prisavan.viewer.camera.db.InfoProvider;
import com.prisavan.viewer.camera.db.InfoProviderMetaData;
import com.prisavan.viewer.camera.utils.CommUtil;
import com.prisavan.viewer.camera.utils.CommonUtil;
import com.galdaDor.AvsBean;
import com.galdaDor.AvsInfoBean;

import java.util.ArrayList;
import java.util.List;

public class CIdOperationToDb {
	/**
	 * Static, so every caller shares one provider; the constructor creates it only while it is
	 * still null.
	 */
	private static InfoProvider info_db;
	private static CIdOperationToDb instance;

	private CIdOperationToDb(Context context) {
		if (info_db == null)
			info_db = new InfoProvider(context);
	}

	/**
	 * Lazily creates the single instance; later calls ignore their context argument and return the
	 * first instance.
	 */
	public static CIdOperationToDb getInstance(Context context) {
		if (instance == null) {
			instance = new CIdOperationToDb(context);
		}
		return instance;
	}

	public SQLiteOpenHelper getDbHelper() {
		return info_db.getDbHelper();
	}

	/**
	 * Returns 0 when at least one row matches the transformed cid and 1 when none does, the
	 * reverse of a usual true/false. AddCidHandler.addCIDUser reads 0 as "already stored": a cid
	 * added earlier through addCid is found, so this returns 0.
	 */
	public int searchByCid(String cid) {
		Cursor c = info_db.query(InfoProviderMetaData.UserTableMetaData.CONTENT_URI, null, "serv_cid=?",
				new String[] { CommUtil.blowfishEcvrypt(cid) }, null);
		boolean found = false;

		if (c.moveToNext()) {
			found = true;
		}

		c.close();

		return found ? 0 : 1;
	}

	/**
	 * Reads only the first matching row and returns null when nothing matches or that row's
	 * serv_cid is empty.
	 */
	public AvsBean serarchByCid(String cid) {
		Cursor c = info_db.query(InfoProviderMetaData.UserTableMetaData.CONTENT_URI, null, "serv_cid=?",
				new String[] { CommUtil.blowfishEcvrypt(cid)}, null);
		if (c.moveToNext()) {
			String servCid = c.getString(c.getColumnIndex("serv_cid"));
			if (CommonUtil.notEmpty(servCid)) {
				AvsBean bean =new AvsBean();
				bean.setAvsId(c.getString(c.getColumnIndex("_id")));
				bean.setCname(c.getString(c.getColumnIndex("servname")));
				bean.setCid(CommUtil.blowfishDecrypt(servCid));
				bean.setCuser(CommUtil.blowfishDecrypt(c.getString(c.getColumnIndex("name"))));
				bean.setCpasswd(CommUtil.blowfishDecrypt(c.getString(c.getColumnIndex("password"))));
				bean.setStreamerType(c.getInt(c.getColumnIndex("serv_type")));
				// On a hit, the shared provider is closed as well as the cursor before the bean is
				// returned; the miss path closes only the cursor.
				if (c != null && !c.isClosed()) {
					c.close();
				}
				info_db.close();
				return bean;
			}
		}
		if (c != null && !c.isClosed()) {
			c.close();
		}
		return null;
	}

	/**
	 * Only user name, password and cid are transformed; bind, cloud and date values are stored as
	 * given.
	 */
	public void addCid(String username, String password, String cid, int bind_flag, int bind_by_self, int cloud_type, int cloud_poid, String expireday, String renewexpireday) {
		AtHomeUserUtil.addCid(info_db, CommUtil.blowfishEcvrypt(username), CommUtil.blowfishEcvrypt(password), CommUtil.blowfishEcvrypt(cid), bind_flag,
				bind_by_self, cloud_type, cloud_poid, expireday, renewexpireday);
	}

	public void addCid(String username, String password, String cid) {
		AtHomeUserUtil.addCid(info_db, CommUtil.blowfishEcvrypt(username), CommUtil.blowfishEcvrypt(password), CommUtil.blowfishEcvrypt(cid));
	}

	/**
	 * Takes the row id as given, with no transform, unlike deletecidByCid, which transforms its
	 * cid first.
	 */
	public void deleCid(String user_id) {
		AtHomeUserUtil.deleteById(info_db, user_id);
	}
	
	public void deletecidByCid(String avscid){
		AtHomeUserUtil.deleteByCid(info_db, CommUtil.blowfishEcvrypt(avscid));
	}

	/**
	 * servername and servType are stored untransformed, next to the transformed credentials and
	 * cid.
	 */
	public void editCid(String user_id, String username, String password, String cid, String servername, String servType) {
		AtHomeUserUtil.editCid(info_db, user_id, CommUtil.blowfishEcvrypt(username), CommUtil.blowfishEcvrypt(password), CommUtil.blowfishEcvrypt(cid), servername, servType);
	}

	public void editCid(String username, String cid, String cpasswd) {
		AtHomeUserUtil.editByCid(info_db, CommUtil.blowfishEcvrypt(username), CommUtil.blowfishEcvrypt(cid), CommUtil.blowfishEcvrypt(cpasswd));
	}
	
	public void editCid(String cid, String servername, int servertype, String appVersion){
		AtHomeUserUtil.editByCid(info_db, CommUtil.blowfishEcvrypt(cid), servername, servertype, appVersion);
	}
	
	public void editCid(String cid, int cloud_type, int cloud_poid, String expireday){
		AtHomeUserUtil.editByCid(info_db, CommUtil.blowfishEcvrypt(cid), cloud_type, cloud_poid, expireday);
	}

	/**
	 * CidListHandler calls this after a successful sync, before it re-adds the entries returned by
	 * the server.
	 */
	public void deleteAllCid() {
		info_db.removeAllCid();
	}

	public void editServname(String user_id, String servname) {
		AtHomeUserUtil.editServname(info_db, user_id, servname);
	}

	public void editServnameByCid(String  avsCid, String servname) {
		AtHomeUserUtil.editServnameByCid(info_db, CommUtil.blowfishEcvrypt(avsCid), servname);
	}
	
	/**
	 * Builds the list from all rows in ascending _id order and skips rows whose serv_cid is empty.
	 */
	public List<AvsBean> addList(){
		List<AvsBean> listavs = new ArrayList<AvsBean>(0);
		listavs.clear();
		Cursor c = info_db.query(InfoProviderMetaData.UserTableMetaData.CONTENT_URI, null, null, null, "_id asc");
		if (c != null) {
			while (c.moveToNext()) {
				String servCid = c.getString(c.getColumnIndex("serv_cid"));
				if(!CommonUtil.isEmpty(servCid)){
					AvsBean avs = new AvsBean();
					// A numeric serv_cid marks a row whose values were stored without the
					// transform, so the else branch copies them raw, puts servname into the device
					// name and takes the type from serv_type. Other rows are decoded, put servname
					// into cname, and get type and device name from AvsInfoCache.
					if (!CommonUtil.isNumeric(servCid)){
						avs.setAvsId(c.getString(c.getColumnIndex("_id")));
						avs.setCname(c.getString(c.getColumnIndex("servname")));
						avs.setCid(CommUtil.blowfishDecrypt(servCid));
						avs.setCuser(CommUtil.blowfishDecrypt(c.getString(c.getColumnIndex("name"))));
						avs.setCpasswd(CommUtil.blowfishDecrypt(c.getString(c.getColumnIndex("password"))));
						avs.setAppVersion(c.getString(c.getColumnIndex("app_version")));
						Binds bind = new Binds();
						bind.setBindFlag(c.getInt(c.getColumnIndex("bind_flag")));
						// The column holds an int; only 1 maps to true.
						bind.setBindBySelf(c.getInt(c.getColumnIndex("bind_by_self")) == 1 ? true : false);
						avs.setBind(bind);
						
						//给摄像机设置产品类型
						AvsInfoBean avsInfoBean = AvsInfoCache.getInstance().getAvsInfo(CommUtil.blowfishDecrypt(servCid));
						if(avsInfoBean != null){
							avs.setStreamerType(avsInfoBean.getBasicInfo().getStreamerType());
							avs.setDeviceName(avsInfoBean.getBasicInfo().getDeviceName());
						}
						
						listavs.add(avs);
					} else {
						avs.setAvsId(c.getString(c.getColumnIndex("_id")));
						avs.setDeviceName(c.getString(c.getColumnIndex("servname")));
						avs.setCid(servCid);//用的明码即没有加密同时也未被解密
						avs.setCuser(c.getString(c.getColumnIndex("name")));
						avs.setCpasswd(c.getString(c.getColumnIndex("password")));
						avs.setStreamerType(c.getInt(c.getColumnIndex("serv_type")));
						listavs.add(avs);
					}
				}
			}
		}
		if (c != null && !c.isClosed()){
			c.close();
		}

		return listavs;
	}

	public void closeDb() {
		if (info_db != null){
			info_db.close();
		}
	}
}
