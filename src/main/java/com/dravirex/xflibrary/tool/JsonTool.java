package com.dravirex.xflibrary.tool;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * JSON转换: Map/List results are built from plain JSON (HashMap, ArrayList, String, Boolean,
 * Integer for whole numbers that fit, Long, Double), other classes with Gson.
 */
public class JsonTool {
	private static final Gson GSON = new Gson();

	public static String objToJson(Object obj) {
		return GSON.toJson(obj);
	}

	/**
	 * A null or blank json gives null.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T jsonToObj(String json, Class<T> cls) {
		if (json == null || "".equals(json.trim())) return null;
		if (Map.class.isAssignableFrom(cls) || List.class.isAssignableFrom(cls)) return (T) parse(json);
		return GSON.fromJson(json, cls);
	}

	/**
	 * 对象转换: e.g. a parsed Map to a User, or a List of beans to a List of Maps.
	 */
	public static <T> T ObjToClasz(Object obj, Class<T> cls) {
		return jsonToObj(objToJson(obj), cls);
	}

	/**
	 * Parses any JSON value; throws IllegalArgumentException when the text is no JSON.
	 */
	public static Object parse(String json) {
		try {
			return toJava(new JSONTokener(json).nextValue());
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	private static Object toJava(Object val) {
		if (val instanceof JSONObject) {
			JSONObject json = (JSONObject) val;
			Map<String, Object> map = new HashMap<>();
			for (Iterator<String> it = json.keys(); it.hasNext(); ) {
				String key = it.next();
				map.put(key, toJava(json.opt(key)));
			}
			return map;
		}
		if (val instanceof JSONArray) {
			JSONArray array = (JSONArray) val;
			List<Object> list = new ArrayList<>();
			for (int i = 0; i < array.length(); i++) list.add(toJava(array.opt(i)));
			return list;
		}
		return val == JSONObject.NULL ? null : val;
	}
}
