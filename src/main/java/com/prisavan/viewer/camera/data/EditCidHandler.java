/*
 * Deletes or updates one saved device, on the server first when a session exists and then locally.
 * A caller sets the cid and credentials with setRequestValue, then calls deleteCid or editCid.
 * With a session, doThing runs call() asynchronously and onComplete applies the local change;
 * without one, the change and the reply happen at once. Locally, the database row, the shared
 * adapter list and the streamer binding change together, and handler receives 0 for done, 1 for
 * failure or 2 for not logged in.
 */
package com.prisavan.viewer.camera.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.norsarix.AsyncUtil;
import com.norsarix.Callable;
import com.norsarix.CallbackMessage;
import com.http.JsonSerializer;
import com.http.SendToServerImplement;
import com.http.bean.EditCidResp;
import com.http.bean.JsonReturn;
import com.prisavan.viewer.camera.Communication.CidBindStreamer;
import com.prisavan.viewer.camera.dao.CIdOperationToDb;
import com.prisavan.viewer.camera.utils.CommonUtil;
import com.prisavan.viewer.camera.utils.JsonReturnCode;
import com.galdaDor.AvsBean;

public class EditCidHandler  implements Callable<String>,CallbackMessage<String>{
	private  String sessionid,edit_cid,userStr,passStr;
	private Handler handler;
	private Context context;
	private int request,cidFlag;
	private  CIdOperationToDb cidOperation;
	private SharedPreferences userInfo ;
	public EditCidHandler(Context context,SharedPreferences userInfo,Handler handler ){

		  this.context=context;
		  this.userInfo=userInfo;
		  this.handler=handler;
		  this.cidOperation=CIdOperationToDb.getInstance(context);
	}
	/**
	 * Must precede deleteCid or editCid, which test the session id loaded here.
	 */
	public void setRequestValue(String edit_cid,String userStr,String passStr){
		this.edit_cid=edit_cid;
		this.userStr=userStr;
		this.passStr=passStr;
		this.sessionid = userInfo.getString("sessionId", "");
	}
	
	public void  doThing(int request){
		this.request=request;
		AsyncUtil.doAsync(request, context, this, this);
	}
	
	@Override
	public void onComplete(int requestid, String pCallbackValue) {
		try {
			JsonReturn resp = JsonSerializer.deSerialize(pCallbackValue, JsonReturn.class);
			// Success and 1008 also save the returned timestamp under synccidts, while 1010
			// applies the same local change without saving it; any exception reports failure.
			if (resp.getCode() == JsonReturnCode.code_succ || resp.getCode() == 1008) {
				EditCidResp editCidResp = JsonSerializer.deSerialize(pCallbackValue, EditCidResp.class);
				if (requestid == 1 || requestid == 2) {
					userInfo.edit().putString("synccidts", editCidResp.getDesc().getTs()).commit();
				}
				if(requestid==1){
					unBindStreamer();
				}else{
					bindStreamer();}
				handler.sendEmptyMessage(0);
			} else if (resp.getCode() == JsonReturnCode.not_login) {
				handler.sendEmptyMessage(2);
			}else if (resp.getCode() == 1010) {
				if(requestid==1){
					unBindStreamer();
				}else{
					bindStreamer();}
				handler.sendEmptyMessage(0);				
			} else {
				handler.sendEmptyMessage(1);
			}
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(1);
		}
	}

	@Override
	public String call() throws Exception {
		String result=null;
		 // request 1 deletes and 2 updates; any other value returns null.
		 if(request==1){ 
			result=SendToServerImplement.getImplementInstance().delCid(edit_cid, sessionid);
		 }else if(request==2){
			result=SendToServerImplement.getImplementInstance().cidUpdate(sessionid,edit_cid, userStr, passStr);
		}
		return result;
	}
	    
	public void deleteCid(){
		if (CommonUtil.notEmpty(sessionid)) {
			 this.doThing(1);
			} else {
				unBindStreamer();
				handler.sendEmptyMessage(0);
			}
	}
	
	public void editCid(){
		if (CommonUtil.notEmpty(sessionid)) {
			this.doThing(2);
		} else {
			bindStreamer();
			handler.sendEmptyMessage(0);
		}
	}
	
	private void bindStreamer() {
		cidOperation.editCid(userStr, edit_cid, passStr);
		updateList(false);
		CidBindStreamer.getInstance(context).bindStreamer(edit_cid, userStr, passStr);
	}

	private void unBindStreamer() {
		cidOperation.deletecidByCid(edit_cid);
		updateList(true);
		CidBindStreamer.getInstance(context).unbindStreamer(edit_cid);
	}
	private void updateList(boolean isDelete) {
		// Removing inside the for-each works only because break ends the loop at once; continuing
		// to iterate the ArrayList would throw ConcurrentModificationException.
		for (AvsBean avsBean : CidListViewAdapter.avsList) {
			if (avsBean.getCid().equals(edit_cid)) {
				if (isDelete) {
					CidListViewAdapter.avsList.remove(avsBean);
				} else {
					avsBean.setCuser(userStr);
					avsBean.setCpasswd(passStr);
				}
				break;
			}
		}
	}
}
