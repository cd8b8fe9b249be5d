/*
 * Turns a JSON string into an instance of the requested class through Gson.
 */
package com.http;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * Reads server and camera JSON into beans, field by field; keys a bean does not have are skipped.
 */
public class JsonSerializer {
	private static final Gson gson = new Gson();

	/**
	 * @return the bean, or null for null or unreadable JSON
	 */
	public static <T> T deSerialize(String json, Class<T> type) {
		if (json == null) {
			return null;
		}
		try {
			// trim drops whitespace around the body. Malformed text makes Gson throw a
			// JsonSyntaxException, which is a JsonParseException and so ends in null.
			return gson.fromJson(json.trim(), type);
		} catch (JsonParseException e) {
			return null;
		}
	}
}
