/*
 * Converts server JSON text into plain Java maps and lists with org.json, flattening one level so
 * nested values stay as JSON text for a later call.
 */
package com.dorsarix.miningcircle.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 服务器返回的 JSON 转成 Map / List
 */
public class CkxTrans {

	/**
	 * 调用处常用 x + "" 拼字符串，所以 "null" 也算空
	 */
	public static boolean isNull(String str) {
		return str == null || str.length() == 0 || str.equals("null");
	}

	/**
	 * JSON 对象转成 Map；嵌套的对象和数组保留为 JSON 字符串，JSON 的 null 为 null。不是对象时返回空 Map
	 */
	public static Map<String, Object> getMap(String json) {
		Map<String, Object> map = new HashMap<String, Object>();
		try {
			JSONObject object = new JSONObject(json);
			Iterator<String> keys = object.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				Object value = object.get(key);
				if (value == JSONObject.NULL) {
					value = null;
				} else if (value instanceof JSONObject || value instanceof JSONArray) {
					// Nested values keep their JSON text, e.g. {"a":{"b":1}} maps a to the string
					// {"b":1}, ready for another getMap or getList call.
					value = value.toString();
				}
				map.put(key, value);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return map;
	}

	/**
	 * JSON 数组转成 Map 的列表；不是数组时返回 null
	 */
	public static List<Map> getList(String json) {
		try {
			JSONArray array = new JSONArray(json);
			List<Map> list = new ArrayList<Map>();
			for (int i = 0; i < array.length(); i++) {
				// Each element is re-serialized and parsed by getMap, so a non-object element
				// yields an empty map instead of ending the list, e.g. [{"a":1},2] gives [{a=1},
				// {}].
				list.add(getMap(array.get(i).toString()));
			}
			return list;
		} catch (JSONException e) {
			return null;
		}
	}
}
