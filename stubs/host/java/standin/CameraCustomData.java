package standin;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A camera's answers to the app's custom-data requests (JSON with msgname, requestId and param),
 * in the exact form the app reads them.
 */
final class CameraCustomData {
	private CameraCustomData() {
	}

	/** @return the camera's reply, null for a request it does not know */
	static String answer(Relay.Camera camera, String request) {
		try {
			JSONObject req = new JSONObject(request);
			String name = req.getString("msgname");
			String requestId = req.optString("requestId");
			if (name.equals("getLocationReq")) {
				return "{\"msgname\":\"getLocationRsp\",\"requestId\":" + requestId + ",\"param\":{\"location\":\""
						+ camera.location + "\"}}";
			}
			return null;
		} catch (JSONException e) {
			return null;
		}
	}
}
