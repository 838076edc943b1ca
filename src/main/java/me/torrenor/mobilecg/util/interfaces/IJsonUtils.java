/*
 * Declares helpers over org.json objects: conversions to and from Map and List, plus typed getters
 * by key. Only the conversion methods declare JSONException, and getBoolean alone takes a default
 * value.
 */
package me.torrenor.mobilecg.util.interfaces;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public interface IJsonUtils {
	Map<String, Object> getMap(JSONObject jsonObject, String key) throws JSONException;

	Object toJSON(Object object) throws JSONException;

	List toList(JSONArray array) throws JSONException;

	Map<String, Object> toMap(JSONObject jsonObject) throws JSONException;

	public double getDouble(JSONObject jsonObject, String key);

	public long getLong(JSONObject jsonObject, String key);

	public String getString(JSONObject jsonObject, String key);

	public int getInt(JSONObject jsonObject, String key);

	public boolean getBoolean(JSONObject jsonObject, String key, boolean defaultValue);

	public boolean isEmptyObject(JSONObject jsonObject);

	public JSONArray getJsonArray(JSONObject jsonObject, String key);
}
