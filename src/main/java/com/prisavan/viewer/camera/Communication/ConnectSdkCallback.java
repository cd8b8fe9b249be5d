/*
 * Receives SDK login progress, meaning the state, a progress rate and an error code, as forwarded
 * from AtHomeCommunication.onLoginResult.
 */
package com.prisavan.viewer.camera.Communication;

import com.taltavik.rvs.viewer.constant.LoginError;
import com.taltavik.rvs.viewer.constant.LoginState;

/** 
 * 调用SDK的登录和退出接口，通过该接口，可以获取到SDK的登录（退出）状态 
 */  
public interface ConnectSdkCallback {
	void onLoginResult(LoginState result,int progressRate, LoginError errorCode);

}
