package standin;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A camera's answers to the app's custom-data requests (JSON with msgname, requestId and param),
 * in the exact form the app reads them: its settings, its SD card's space, its versions and its
 * location; and it locks or unlocks a file of its SD card. A set request is applied unless the
 * camera refuses that setting.
 */
final class CameraCustomData {
	private CameraCustomData() {
	}

	/** @return the camera's reply, null for a request it does not know or ignores, or when it is silent */
	static String answer(Relay.Camera camera, String request) {
		if (camera.silent) {
			return null;
		}
		try {
			JSONObject req = new JSONObject(request);
			String name = req.getString("msgname");
			if (camera.ignores.contains(name)) {
				return null;
			}
			String head = "{\"msgname\":\"" + name.replace("Req", "Rsp") + "\",\"requestId\":" + req.optString("requestId") + ",\"param\":";
			JSONObject param = req.optJSONObject("param");
			if (name.equals("getLocationReq")) {
				return head + "{\"location\":\"" + camera.location + "\"}}";
			} else if (name.equals("setupdateHardDriversReq")) {
				return head + "{\"hardVersion\":\"" + camera.hardVersion + "\",\"deviceNumber\":\"" + camera.deviceCode + "\"}}";
			} else if (name.equals("getAvsDataReq")) {
				JSONObject values = new JSONObject();
				for (Map.Entry<String, String> setting : camera.settings.entrySet()) {
					values.put(setting.getKey(), setting.getValue());
				}
				return head + values + "}";
			} else if (name.equals("getSpaceReq")) {
				int free = camera.cardMB - camera.lockedMB - camera.unlockedMB;
				return head + new JSONObject().put("all", String.valueOf(camera.cardMB)).put("lock", String.valueOf(camera.lockedMB))
						.put("unlock", String.valueOf(camera.unlockedMB)).put("free", String.valueOf(free)) + "}";
			} else if (name.equals("setFileStatusReq") && param != null) {
				Relay.Recording recording = camera.recording(param.getString("fileName"));
				boolean from = param.getString("srcType").equals("lock");
				if (recording == null || recording.locked != from) {
					return head + "{\"status\":-1}}";
				}
				recording.locked = param.getString("detType").equals("lock");
				return head + "{\"status\":0}}";
			} else if (name.equals("setToDefaultReq")) {
				camera.settings.putAll(Relay.DEFAULTS);
				return head + "{\"status\":0}}";
			}
			String setting = setting(name);
			if (setting == null || param == null) {
				return null;
			}
			if (camera.refuses.contains(setting)) {
				return head + "{\"status\":-1}}";
			}
			camera.settings.put(setting, param.getString(setting.equals("quality") ? "resolution"
					: setting.equals("touchSensitivity") ? "level" : "status"));
			return head + "{\"status\":0}}";
		} catch (JSONException e) {
			return null;
		}
	}

	/** The setting a set request changes: setSoundReq changes sound, setQualityReq quality. */
	private static String setting(String name) {
		if (!name.startsWith("set") || !name.endsWith("Req")) {
			return null;
		}
		String setting = Character.toLowerCase(name.charAt(3)) + name.substring(4, name.length() - 3);
		return Relay.DEFAULTS.containsKey(setting) ? setting : null;
	}
}
