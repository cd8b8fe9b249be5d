/*
 * Callback for a login result, given an id and a result map.
 */
package com.prisavan.viewer.camera;

import java.util.HashMap;

public interface OnOtherLoginListener {

	public boolean onLogin(String oid, HashMap<String, Object> login_result);

}
