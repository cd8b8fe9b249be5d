/*
 * Syncs the camera list with the server and refreshes the pro-account flag, reporting results to
 * the caller's Handler. doThing reads the session id and then either hands logout to
 * UserLoginHandler or starts an AsyncUtil request. Request 4 fetches the cid list since the saved
 * timestamp, and request 3 checks pro status. When request 4 succeeds, onComplete clears the local
 * table and re-adds each server entry through CIdOperationToDb. If getUserPro is set, request 3 is
 * started before the sync response is parsed.
 */
package com.prisavan.viewer.camera.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import com.norsarix.AsyncUtil;
import com.norsarix.Callable;
import com.norsarix.CallbackMessage;
import com.http.JsonSerializer;
import com.http.SendToServerImplement;
import com.http.bean.AdResp;
import com.http.bean.JsonReturn;
import com.http.bean.SyncCidResp;
import com.prisavan.viewer.camera.Communication.CidBindStreamer;
import com.prisavan.viewer.camera.dao.CIdOperationToDb;
import com.prisavan.viewer.camera.utils.ConfigSetting;
import com.prisavan.viewer.camera.utils.JsonReturnCode;
import com.galdaDor.AvsBean;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class CidListHandler implements Callable<String>, CallbackMessage<String> {
	private Context context;
	private SharedPreferences userInfo;
	private Handler handler;
	private String sessionid;
	private CIdOperationToDb cIdOperation;
	private UserLoginHandler loginHandler;
	private int request;
	private boolean getUserPro;
	/**
	 * When true, the sync sends an empty timestamp and does not save the returned one, so it
	 * fetches the full list without moving the saved marker.
	 */
	private boolean isAlbum = false;
	public CidListHandler(Context context, SharedPreferences userInfo, Handler handler) {
		this.context = context;
		this.userInfo = userInfo;
		this.handler = handler;
		cIdOperation = CIdOperationToDb.getInstance(context);
		loginHandler = new UserLoginHandler(context, userInfo, handler);
	}

	public void doThing(int request, boolean getUserPro) {
		sessionid = userInfo.getString("sessionId", "");
		this.getUserPro = getUserPro;
		if (request == UserLoginHandler.USERLOGOUT) {
			loginHandler.doThing(UserLoginHandler.USERLOGOUT);
		} else {
			this.request = request;
			AsyncUtil.doAsync(request, context, this, this);
		}
	}

	public void setAlbumFlag(boolean flag) {
		this.isAlbum = flag;
	}

	@Override
	public String call() {
		// Any failure, or a request other than 3 or 4, leaves the result empty.
		String result = "";
		try {
			if (request == 3) {
				try {
					result = SendToServerImplement.getImplementInstance().checkProVersion(sessionid);
				} catch (Exception e) {
					e.printStackTrace();
					result = "";
				}
			} else if (request == 4) {
				String ts;
				if (isAlbum)
					ts = "";
				else
					ts = userInfo.getString("synccidts", "");
				try {
					result = SendToServerImplement.getImplementInstance().synccid(sessionid, ts);
				} catch (Exception e) {
					e.printStackTrace();
					// Records an analytics event named "synccid" when the sync call throws.
					MobclickAgent.onEvent(context, "synccid");
					result = "";
				}
			}

		} catch (Exception e) {
		}
		return result;
	}

	@Override
	public void onComplete(int requestid, String pCallbackValue) {
		if (requestid == 3) {
			try {
				AdResp adResp = JsonSerializer.deSerialize(pCallbackValue, AdResp.class);
				if (adResp.getCode() == JsonReturnCode.code_succ) {
					if (adResp.getDesc().getProuser() == 1)
						userInfo.edit().putBoolean("isProUser", true).commit();
					else
						userInfo.edit().putBoolean("isProUser", false).commit();
				}
			} catch (Exception e) {
			}
			// Message 7000 is sent whether or not parsing succeeded; isProUser changes only on a
			// success code.
			handler.sendEmptyMessage(7000);
		}

		if (requestid == 4) {
			if (getUserPro) {
				// Overwrites the request field, so call() for the chained task reads 3.
				request = 3;
				AsyncUtil.doAsync(3, context, this, this);
			}
			try {
				JsonReturn resp = JsonSerializer.deSerialize(pCallbackValue, JsonReturn.class);
				if (resp.getCode() == JsonReturnCode.code_succ) {
					SyncCidResp syncCidResp = JsonSerializer.deSerialize(pCallbackValue, SyncCidResp.class);
					// The whole table is cleared before re-adding, so entries stored only locally
					// are gone after each successful sync. An empty list leaves the table empty
					// and sends 3000 when ConfigSetting.app_type is 3, or 4000 otherwise.
					cIdOperation.deleteAllCid();
					if (!syncCidResp.getDesc().getCidlist().isEmpty()) {
						setCidInfo(syncCidResp.getDesc().getCidlist(), syncCidResp.getCode());
					}else{
						if(ConfigSetting.app_type == 3){
							// 发消息到主线程
							handler.sendEmptyMessage(3000);
						}else{
							// 发消息到主线程
							handler.sendEmptyMessage(4000);
						}
					}
					if(!isAlbum){
						userInfo.edit().putString("synccidts", syncCidResp.getDesc().getTs()).commit();
					}

					// Message 1000 also follows the empty-list message; 2000 means not logged in
					// and 5000 means any other failure.
					handler.sendEmptyMessage(1000);
				} else if (resp.getCode() == JsonReturnCode.not_login) {
					handler.sendEmptyMessage(2000);
				}else{
					handler.sendEmptyMessage(5000);
				}
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(5000);
			}
		}
	}

	/**
	 * Passes each bean's cid, user name and password untransformed to addCid, which transforms
	 * them itself; cloud values are stored as 0 and dates as null.
	 */
	private void setCidInfo(List<AvsBean> listBean, int code) {
		for (AvsBean bean : listBean) {
			String cid = bean.getCid();
			String cuser = bean.getCuser();
			String cpasswd = bean.getCpasswd();
			Log.d("ZXH", "########### cid = " + cid);

			int bind_flag = bean.getBind().getBindFlag();
			int bind_by_self = bean.getBind().isBindBySelf() ? 1 : 0;
			cIdOperation.addCid(cuser, cpasswd, cid, bind_flag, bind_by_self, 0, 0, null, null);
		}
	}

	/**
	 * Calls bindStreamer once per entry, in list order; an empty list does nothing.
	 */
	public void updateCidStatus(List<AvsBean> mData) {
		if (mData.size() > 0) {
			for (int i = 0; i < mData.size(); i++) {
				CidBindStreamer.getInstance(context).bindStreamer(mData.get(i).getCid(), mData.get(i).getCuser(), mData.get(i).getCpasswd());
			}
		}
	}
}
