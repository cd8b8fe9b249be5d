/*
 * Runs account requests (login, registration, password retrieval, logout, third-party login,
 * profile update) against the server through SendToServerImplement. It reports each outcome to a
 * Handler as a message code. A caller first stores the inputs with one of the set methods, then
 * calls doThing with a request id. doThing hands this object to AsyncUtil.doAsync as both the
 * Callable and the CallbackMessage. call() picks the server method from the stored request id and
 * fields, and onComplete turns the reply text into Handler messages, saving the session and
 * account to the SharedPreferences after a successful login.
 */
package com.prisavan.viewer.camera.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.widget.Toast;

import com.norsarix.AsyncUtil;
import com.norsarix.Callable;
import com.norsarix.CallbackMessage;
import com.http.JsonSerializer;
import com.http.SendToServerImplement;
import com.http.bean.JsonReturn;
import com.http.bean.UserLoginResp;
import com.prisavan.viewer.camera.monitor.R;
import com.prisavan.viewer.camera.utils.CommUtil;
import com.prisavan.viewer.camera.utils.CommonUtil;
import com.prisavan.viewer.camera.utils.JsonReturnCode;

public class UserLoginHandler implements Callable<String>, CallbackMessage<String>{
	/**
	 * Request ids: doThing stores one in request, call() branches on it, and onComplete compares
	 * the requestid it receives against the same values.
	 */
	public static final int USERLOGIN = 2;
	public static final int USERREG = 3;
	public static final int USERRETRIEVE = 4;
	public static final int USERLOGOUT = 5;
	public static final int OTHERLOGIN = 6;
	public static final int UPDATENICKNAME = 7;
	/**
	 * Written by doThing and read by call(), so it holds only the latest request given to this
	 * instance.
	 */
	private int request;
	private Context context;
	private SharedPreferences userInfo;
	/**
	 * nickname is used only by registration. nickName feeds third-party login and the profile
	 * update, and both setOtherLoginData and setUpdateNicknameData write it.
	 */
	private String email, pwd, nickname,sessionid, uid, thirdSymbol, nickName,
	 birthday, country, provice, city, address;
	/**
	 * Set by the last set method called, not by the request id; onComplete reads it to decide
	 * which identity is stored after a successful login.
	 */
	private boolean isOtherLogin=false;
	private int sex, married;
	private Handler handler;
	public UserLoginHandler(Context context, SharedPreferences userInfo,
			Handler handler){
		this.context=context;
		this.userInfo=userInfo;
		this.handler=handler;
		// Read again in setRequestValue and doThing, so this first value lasts only until one of
		// them runs.
		sessionid=userInfo.getString("sessionId", "");
	}
	
	/**
	 * Inputs for USERLOGIN; USERRETRIEVE also uses the email stored here and sends nothing else.
	 */
	public void setRequestValue(String email, String pwd){
		isOtherLogin=false;
		this.email=email;
		this.pwd=pwd;
		sessionid=userInfo.getString("sessionId", "");
	}
	
	
	/**
	 * The email and password kept here are reused when onComplete chains a USERLOGIN after the
	 * account is created.
	 */
	public void setRegValue(String email, String pwd, String nickname){
		isOtherLogin=false;
		this.email=email;
		this.pwd=pwd;
		this.nickname=nickname;
	}
	
	/**
	 * After a successful OTHERLOGIN, thirdSymbol and uid are what get stored as useraccount and
	 * uid.
	 */
	public void setOtherLoginData(String uid, String thirdSymbol, String nickName,
			int sex) {
		isOtherLogin=true;
		this.uid = uid;
		this.thirdSymbol = thirdSymbol;
		this.nickName = nickName;
		this.sex = sex;
	}
	
	/**
	 * No session id is taken here; doThing reads it when the update is sent. isOtherLogin is left
	 * as an earlier set call made it.
	 */
	public void setUpdateNicknameData(String nickname, String birthday, String country,
			int sex, String provice, String city, String address, int married){
		this.nickName=nickname;
		this.birthday=birthday;
		this.country=country;
		this.sex=sex;
		this.provice=provice;
		this.city=city;
		this.address=address;
		this.married=married;
	}

	public void doThing(int request){
		this.request=request;
		// Logout and the nickname update send the session id stored now, also after a login by this handler.
		sessionid=userInfo.getString("sessionId", "");
		AsyncUtil.doAsync(request, context, this, this);
	}

	@Override
	public void onComplete(int requestid, String pCallbackValue) {
		// An empty reply ends every request type with message 1, logout included.
		if(CommonUtil.isEmpty(pCallbackValue)){
			handler.sendEmptyMessage(1);
		}else if(requestid==USERLOGIN||requestid==OTHERLOGIN){
			try {
				// The reply is first decoded as a plain JsonReturn to read its code. Only on
				// success is it decoded again as UserLoginResp to reach the session id and
				// nickname.
				JsonReturn resp=JsonSerializer.deSerialize(pCallbackValue,
						JsonReturn.class);
				if(resp.getCode()==JsonReturnCode.code_succ){
					UserLoginResp userResp=JsonSerializer.deSerialize(
							pCallbackValue, UserLoginResp.class);
					if(userResp.getCode()==JsonReturnCode.code_succ){
						// commit() writes synchronously, so message 0 is sent only once the new
						// sessionId can be read back from the preferences.
						SharedPreferences.Editor edit=userInfo.edit();
						edit.putBoolean("hasUserAccount", true);
						edit.putString("sessionId", userResp.getDesc().getSessionid());
						edit.putString("nickName", userResp.getDesc().getNickname());
						if(isOtherLogin){
							edit.putBoolean("otherlogin", true);
							// For a third-party login the stored account and uid are thirdSymbol
							// and uid. For an email login both keys hold the email. Each value
							// passes through CommUtil.blowfishEcvrypt.
							edit.putString("useraccount", CommUtil.blowfishEcvrypt(thirdSymbol));
							edit.putString("uid", CommUtil.blowfishEcvrypt(uid));
						}else{
							edit.putBoolean("otherlogin", false);
							edit.putString("useraccount", CommUtil.blowfishEcvrypt(email));
							edit.putString("uid", CommUtil.blowfishEcvrypt(email));
						}
						edit.commit();
						handler.sendEmptyMessage(0);
					}
				}else if(resp.getCode()==JsonReturnCode.code_invaid){
					handler.sendEmptyMessage(1);
				}else if(resp.getCode()==JsonReturnCode.code_fail){
					handler.sendEmptyMessage(1);
				}else if(resp.getCode()==JsonReturnCode.not_login){
					handler.sendEmptyMessage(1003);
				}else if(resp.getCode()==JsonReturnCode.account_nothing){
					handler.sendEmptyMessage(1005);
				}else if(resp.getCode()==1020){
					handler.sendEmptyMessage(1020);
				}else {handler.sendEmptyMessage(1);}
			} catch (Exception e) {
				// Any exception while decoding or reading the reply, such as a missing desc
				// object, ends with message 1.
				e.printStackTrace();
				handler.sendEmptyMessage(1);
			}
		}else if(requestid==USERREG){
			try {
				JsonReturn returns=JsonSerializer.deSerialize(pCallbackValue, JsonReturn.class);
				if(returns.getCode()==JsonReturnCode.code_succ){
					// On success a toast is shown, and the same handler logs in at once with the
					// email and password from setRegValue. The caller then receives the login's
					// message (0 or a failure code) rather than a separate registration message.
					Toast.makeText(context, R.string.warnning_member_account_sucess,
							Toast.LENGTH_SHORT).show();
					doThing(USERLOGIN);
				}else if(returns.getCode()==JsonReturnCode.account_exist){
					handler.sendEmptyMessage(1006);
				}else {handler.sendEmptyMessage(1);}
			} catch (Exception e) {
				handler.sendEmptyMessage(1);
			}
		}else if(requestid==USERRETRIEVE){
			try {
				JsonReturn returns=JsonSerializer.deSerialize(pCallbackValue, JsonReturn.class);
				if(returns.getCode()==JsonReturnCode.code_succ){
					// Retrieval success reports 1007; the account-missing and 1020 cases share
					// their codes with login.
					handler.sendEmptyMessage(1007);
				}else if(returns.getCode()==JsonReturnCode.account_nothing){
					handler.sendEmptyMessage(1005);
				}else if(returns.getCode()==1020){
					handler.sendEmptyMessage(1020);
				}else {handler.sendEmptyMessage(1);}
			} catch (Exception e) {
				handler.sendEmptyMessage(1);
			}
		}else if(requestid==UPDATENICKNAME){
			try {
				JsonReturn returns=JsonSerializer.deSerialize(pCallbackValue, JsonReturn.class);
				if(returns.getCode()==JsonReturnCode.code_succ){
					// Profile update success reports 1000.
					handler.sendEmptyMessage(1000);
				}else if(returns.getCode()==JsonReturnCode.account_nothing){
					handler.sendEmptyMessage(1005);
				}else if(returns.getCode()==1020){
					handler.sendEmptyMessage(1020);
				}else {handler.sendEmptyMessage(1);}
			} catch (Exception e) {
				handler.sendEmptyMessage(1);
			}
		}else if(requestid==USERLOGOUT){
			// Any non-empty logout reply reports 8000 without its content being read.
			handler.sendEmptyMessage(8000);
		}
	}

	@Override
	public String call() throws Exception {
		String callreturn=null;
		// Without braces this if governs the whole chain below. When local_cid is empty, no server
		// call runs for any request, retrieve and logout included, and null is returned.
		if(!CommonUtil.isEmpty(userInfo.getString("local_cid", "")))
			if(request==USERLOGIN){
				callreturn = SendToServerImplement.getImplementInstance()
						.login(email, pwd, userInfo.getString("local_cid", ""),
								1, "YOUR_APP_KEY");
			}else if(request==USERREG){
				callreturn = SendToServerImplement.getImplementInstance()
						.reg(email, pwd, nickname, 
								userInfo.getString("local_cid", ""), "", 1);
			}else if(request==USERRETRIEVE){
				callreturn = SendToServerImplement.getImplementInstance()
						.retrieve(email);
			}else if(request==USERLOGOUT){
				// Sends the session id that doThing read just before the async start.
				callreturn = SendToServerImplement.getImplementInstance()
						.logout(sessionid);
			}else if(request==OTHERLOGIN){
				callreturn = SendToServerImplement.getImplementInstance()
						.loginWithOther(uid, "default", thirdSymbol, nickName,
								sex, userInfo.getString("local_cid", ""),
								1, "YOUR_APP_KEY");
			}else if(request == UPDATENICKNAME){
				// Uses the nickName field, which setOtherLoginData also writes, together with the
				// sessionid read in doThing().
				callreturn=SendToServerImplement.getImplementInstance().updateNickname(sessionid, nickName, birthday,
						country, sex, provice, city, address,
						married);
			}
		// A request id outside the chain also yields null.
		return callreturn;
	}
}
