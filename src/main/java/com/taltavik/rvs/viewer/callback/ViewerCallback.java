/*
 * Receives login progress with its state and error, the viewer's new CID, and each camera
 * session's state changes by CID.
 */
package com.taltavik.rvs.viewer.callback;

import com.taltavik.rvs.viewer.constant.LoginError;
import com.taltavik.rvs.viewer.constant.LoginState;
import com.taltavik.rvs.viewer.constant.RvsSessionState;

/**
 * Relay login, viewer CID and camera session events.
 */
public interface ViewerCallback {
	void onLoginResult(LoginState loginState, int progressRate, LoginError loginError);
	void onUpdateCID(long cid);
	void onSessionStateChange(long streamerCID, RvsSessionState sessionState);
}
