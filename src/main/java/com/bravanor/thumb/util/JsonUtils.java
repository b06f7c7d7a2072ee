/*
 * A shared Gson instance maps JSON text onto the requested class; malformed text throws
 * JsonSyntaxException.
 */
package com.bravanor.thumb.util;

import com.google.gson.Gson;

public class JsonUtils {

	private static final JsonUtils instance = new JsonUtils();
	private final Gson gson = new Gson();

	public static JsonUtils shareJsonUtils() {
		return instance;
	}

	public <T> T parseJson2Obj(String json, Class<T> clazz) {
		return gson.fromJson(json, clazz);
	}
}
