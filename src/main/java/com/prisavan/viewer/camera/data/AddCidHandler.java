/*
 * Adds a camera entry by cid, either straight into the local table or through the server, and
 * reports each outcome to the caller's Handler as a message code. Callers call setRequestValue
 * first, then doThing: -1 stores locally, 1 asks the server to resolve a code into a cid, and 2
 * registers the cid with the account. For requests 1 and 2, AsyncUtil runs call() and then
 * onComplete. For request 1, onComplete may go on into addCIDUser and a second doThing. A
 * successful add writes through CIdOperationToDb, appends to CidListViewAdapter.avsList and calls
 * CidBindStreamer.bindStreamer.
 */
package com.prisavan.viewer.camera.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;

import com.norsarix.AsyncUtil;
import com.norsarix.Callable;
import com.norsarix.CallbackMessage;
import com.http.JsonSerializer;
import com.http.SendToServerImplement;
import com.http.bean.AddCidResp;
import com.http.bean.Binds;
import com.http.bean.GetCidByCodeResp;
import com.http.bean.JsonReturn;
import com.prisavan.viewer.camera.Communication.CidBindStreamer;
import com.prisavan.viewer.camera.dao.CIdOperationToDb;
import com.prisavan.viewer.camera.utils.CommonUtil;
import com.prisavan.viewer.camera.utils.JsonReturnCode;
import com.prisavan.viewer.camera.utils.NetWorkUtil;
import com.galdaDor.AvsBean;

public class AddCidHandler implements Callable<String>, CallbackMessage<String>{
	private Context context;
	private SharedPreferences userInfo;
	private Handler handler;
	private String cidStr;
	private String userStr;
	private String passStr;
	private String sessionid;
	private CIdOperationToDb cIdOperation;
	/**
	 * call() reads this field, so doThing sets it before starting the async task.
	 */
	private int request;
	/**
	 * Decides what happens once a code is resolved: 3 and 4 hand the cid back to the handler,
	 * other values go on to addCIDUser. With -1, doResult skips the local row.
	 */
	private int cidFlag;
	public AddCidHandler(Context context,SharedPreferences userInfo,Handler handler){
		this.context = context;
		this.userInfo = userInfo;
		this.handler = handler;
		cIdOperation = CIdOperationToDb.getInstance(context);
	}
	
	/**
	 * Must run before doThing; the session id is read here, so the logged-in check in addCIDUser
	 * uses its value at this moment.
	 */
	public void setRequestValue(String cidStr,String userStr,String passStr,int cidFlag){
		this.cidStr = cidStr;
		this.userStr = userStr;
		this.passStr = passStr;
		this.cidFlag = cidFlag;
		sessionid = userInfo.getString("sessionId", "");
	}
	
	public void doThing(int request){
		// The -1 path runs on the calling thread and ends with message 0.
		if (request == -1) {//不经服务器，直接入库
			cIdOperation.addCid(userStr, passStr, cidStr);
			AvsBean  avaBean = new AvsBean(cidStr, userStr, passStr);
			CidListViewAdapter.avsList.add(avaBean);
			CidBindStreamer.getInstance(context).bindStreamer(cidStr, userStr, passStr);//绑定设备
			handler.sendEmptyMessage(0);
		}else{
			this.request = request;
			// The request value is both stored for call() and passed as the id that onComplete
			// receives back.
			AsyncUtil.doAsync(request, context, this, this);
		}
	}

	@Override
	public String call() {
		// result stays null on any exception or an unknown request value.
		String result = null;
		try {
			if (request == 1) {
				result = SendToServerImplement.getImplementInstance().getCidByCode(cidStr);
			} else if (request == 2) {
				result = SendToServerImplement.getImplementInstance().addCid(sessionid, cidStr, userStr, passStr);
			}
		} catch (Exception e) {
		}
		return result;
	}

	@Override
	public void onComplete(int requestid, String pCallbackValue) {
		// Message codes sent: 0 added, 1 failure, 2 not logged in, 3 nothing found, 4 and 5
		// resolved cid in msg.obj, 10 already stored, 1050 for the cid_num_invalid response.
		if (requestid == 2){
			doResult(pCallbackValue);
		} else if (requestid == 1) {
			try {
				JsonReturn resp = JsonSerializer.deSerialize(pCallbackValue, JsonReturn.class);
				if(resp.getCode() == JsonReturnCode.code_succ){
					GetCidByCodeResp cidResp = JsonSerializer.deSerialize(pCallbackValue, GetCidByCodeResp.class);
					// Replaces the entered code with the resolved cid, so addCIDUser and any
					// following request 2 use the cid.
					cidStr = cidResp.getDesc().getCid();
					if (cidFlag == 3) {
						// 发消息到主线程
						Message msg = handler.obtainMessage();
						msg.what = 4;
						msg.obj = cidStr;
						handler.sendMessage(msg);
					} else if (cidFlag == 4) {
						// With cidFlag 4, the resolved cid goes back as message 5 only on Wi-Fi;
						// on any other network it is added right away.
						int type = NetWorkUtil.getNetType(context);
						if(type == ConnectivityManager.TYPE_WIFI){
							Message message = handler.obtainMessage();
							message.what = 5;
							message.obj = cidStr;
							handler.sendMessage(message);
						}else{
							addCIDUser();
						}
						
					}else{
						addCIDUser();
					}
				}else if (resp.getCode() == JsonReturnCode.nothing ){
					handler.sendEmptyMessage(3);
				}else{
					handler.sendEmptyMessage(1);
				}
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(1);
			}
		}
	}

	private void doResult(String result) {
		try {
			JsonReturn resp = JsonSerializer.deSerialize(result, JsonReturn.class);
			// Response code 1008 takes the same path as code_succ.
			if (resp.getCode() == JsonReturnCode.code_succ || resp.getCode() == 1008){
				AddCidResp addCidResp = JsonSerializer.deSerialize(result, AddCidResp.class);
				// 用服务器返回的时间作为同步的时间标签
				userInfo.edit().putString("synccidts", addCidResp.getDesc().getTs()).commit();
				// With cidFlag -1, only the timestamp is saved and message 0 is sent, with no
				// local row, list entry or bind call.
				if (cidFlag != -1){
					// Cloud type and cloud id are stored as 0 and both dates as null.
					cIdOperation.addCid(addCidResp.getDesc().getCidobj().getCuser(), addCidResp.getDesc().getCidobj().getCpasswd(), addCidResp.getDesc().getCidobj().getCid(),
							addCidResp.getDesc().getCidobj().getBind().getBindFlag(), addCidResp.getDesc().getCidobj().getBind().isBindBySelf() ? 1 : 0, 0, 0, null, null);
					CidBindStreamer.getInstance(context).bindStreamer(addCidResp.getDesc().getCidobj().getCid(),
							addCidResp.getDesc().getCidobj().getCuser(), addCidResp.getDesc().getCidobj().getCpasswd());
					
					AvsBean  avaBean = new AvsBean(addCidResp.getDesc().getCidobj().getCid(), addCidResp.getDesc().getCidobj().getCuser(), addCidResp.getDesc().getCidobj().getCpasswd());
					Binds binds = new Binds(addCidResp.getDesc().getCidobj().getBind().getBindFlag(), addCidResp.getDesc().getCidobj().getBind().isBindBySelf());
					avaBean.setBind(binds);
					CidListViewAdapter.avsList.add(avaBean);
				}
				handler.sendEmptyMessage(0);
			} else if (resp.getCode() == JsonReturnCode.not_login) 
				handler.sendEmptyMessage(2);
			else if (resp.getCode() == JsonReturnCode.cid_num_invalid)
				handler.sendEmptyMessage(1050);
			else
				handler.sendEmptyMessage(1);
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(1);
		}
	}
	
	/**
	 * Sends 10 when searchByCid reports the cid already stored (0). Otherwise it registers the cid
	 * with the server when a session id is present, or stores it locally.
	 */
	public void addCIDUser() {
		int reslult = cIdOperation.searchByCid(cidStr);
		if (reslult == 0) {
			handler.sendEmptyMessage(10);
		}else {
			if(CommonUtil.notEmpty(sessionid))//已经登录的要关联设备
				doThing(2);
			else
				doThing(-1);//未登录的直接入库
		}
	}

}
