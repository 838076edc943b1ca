/*
 * Converts between plain Java maps and lists and org.json objects, and reads single fields from a
 * JSONObject with fallback values. toJSON walks maps and iterables recursively into JSONObject and
 * JSONArray. toMap and toList walk the other way through the shared fromJson step, which turns
 * JSONObject.NULL into null. The typed getters log and swallow JSONException, so a missing or
 * unconvertible field yields a default rather than a throw.
 */
package me.torrenor.mobilecg.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import me.torrenor.mobilecg.util.interfaces.IJsonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils implements IJsonUtils {
    private static JsonUtils instance_ = null;

    private JsonUtils() {
    }

    public static JsonUtils getInstance_() {
        if (instance_ == null) {
            return newInstance_();
        }
        return instance_;
    }


    public static synchronized JsonUtils newInstance_() {
        if (instance_ == null) {
            instance_ = new JsonUtils();
        }
        return instance_;
    }

    /**
     * 从bean JSON化
     * @param object bean
     * @return JSONObject、JSONArray或原对象
     * @throws JSONException
     */
    @Override
    public Object toJSON(Object object) throws JSONException {
        Object json = null;
        // Keys become strings through toString and each value is converted recursively, so a map
        // of lists becomes an object of arrays. Anything that is neither a Map nor an Iterable,
        // including Java arrays and beans, is returned unchanged.
        if (object instanceof Map) {
            json = new JSONObject();
            Map map = (Map) object;
            for (Object each : map.entrySet()) {
                final Map.Entry e = (Map.Entry) each;
                ((JSONObject) json).put(e.getKey().toString(), toJSON(e.getValue()));
            }
        } else if (object instanceof Iterable) {
            json = new JSONArray();
            for (Object value : ((Iterable) object)) {
                ((JSONArray) json).put(toJSON(value));
            }
        } else {
            json = object;
        }
        return json;
    }

    /**
     * 是否是null或者空对象，如 {}
     * @param jsonObject JSONObject
     * @return 是否是null或者空对象
     */
    @Override
    public boolean isEmptyObject(JSONObject jsonObject) {
        // org.json returns null from names() when the object has no keys, so {} counts as empty.
        return jsonObject == null || jsonObject.names() == null;
    }

    /**
     * 获取map
     * @param jsonObject jsonObject
     * @param key key
     * @return map
     * @throws JSONException
     */
    @Override
    public Map<String, Object> getMap(JSONObject jsonObject, String key) throws JSONException {
        // Unlike the getters below, this throws JSONException when the key is absent or its value
        // is not an object.
        return toMap(jsonObject.getJSONObject(key));
    }

    /**
     * 解析json
     * @param jsonObject jsonObject
     * @return map
     * @throws JSONException
     */
    @Override
    public Map<String, Object> toMap(JSONObject jsonObject) throws JSONException {
        // Nested values are converted recursively: {"a":[1,{"b":null}]} becomes a map whose a
        // entry is a list holding 1 and a map with b mapped to null.
        Map<String, Object> map = new HashMap<String, Object>();
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, fromJson(jsonObject.get(key)));
        }
        return map;
    }

    /**
     * 解析json为list
     * @param jsonArray jsonArray
     * @return list
     * @throws JSONException
     */
    @Override
    public List toList(JSONArray jsonArray) throws JSONException {
        List list = new ArrayList();
        for (int i = 0; i < jsonArray.length(); i++) {
            list.add(fromJson(jsonArray.get(i)));
        }
        return list;
    }

    private Object fromJson(Object json) throws JSONException {
        // JSONObject.NULL is a sentinel object, so it is checked by identity before the instanceof
        // tests and turned into a Java null. Numbers, strings and booleans pass through as they
        // are.
        if (json == JSONObject.NULL) {
            return null;
        } else if (json instanceof JSONObject) {
            return toMap((JSONObject) json);
        } else if (json instanceof JSONArray) {
            return toList((JSONArray) json);
        } else {
            return json;
        }
    }

    @Override
    public String getString(JSONObject jsonObject, String key){
        // A null object or an absent key gives the empty string, and a failed read logs the error
        // and keeps it.
        String s = "";
        if (jsonObject != null && jsonObject.has(key)) {
            try {
                s = jsonObject.getString(key);
            } catch (JSONException e) {
                Utils.debugFormat("getString : %s", e.toString());
                e.printStackTrace();
            }
        }
        return s;
    }

    @Override
    public int getInt(JSONObject jsonObject, String key){
        // A missing key and a value org.json cannot convert to int both give 0, so a stored 0
        // cannot be told apart from a failure.
        int i = 0;
        if (jsonObject != null && jsonObject.has(key)) {
            try {
                i = jsonObject.getInt(key);
            } catch (JSONException e) {
                Utils.debugFormat("getInt : %s", e.toString());
                e.printStackTrace();
            }
        }
        return i;
    }

    @Override
    public long getLong(JSONObject jsonObject, String key){
        long l = 0;
        if (jsonObject != null && jsonObject.has(key)) {
            try {
                l = jsonObject.getLong(key);
            } catch (JSONException e) {
                Utils.debugFormat("getLong : %s", e.toString());
                e.printStackTrace();
            }
        }
        return l;
    }

    @Override
    public double getDouble(JSONObject jsonObject, String key){
        double v = 0;
        if (jsonObject != null && jsonObject.has(key)) {
            try {
                v = jsonObject.getDouble(key);
            } catch (JSONException e) {
                Utils.debugFormat("getDouble : %s", e.toString());
                e.printStackTrace();
            }
        }
        return v;
    }

    @Override
    public boolean getBoolean(JSONObject jsonObject, String key, boolean defaultValue){
        // Only this getter takes a caller-supplied fallback; it is returned for a null object, an
        // absent key or an unconvertible value.
        boolean b = defaultValue;
        if (jsonObject != null && jsonObject.has(key)) {
            try {
                b = jsonObject.getBoolean(key);
            } catch (JSONException e) {
                Utils.debugFormat("getBoolean : %s", e.toString());
                e.printStackTrace();
            }
        }
        return b;
    }

    @Override
    public JSONArray getJsonArray(JSONObject jsonObject, String key){
        JSONArray jsonArray = null;
        // There is no has() check here, so an absent key reaches getJSONArray, whose JSONException
        // is logged and leaves the result null.
        if (jsonObject != null) {
            try {
                jsonArray = jsonObject.getJSONArray(key);
            } catch (JSONException e) {
                Utils.debugFormat("getJsonArray : %s", e.toString());
                e.printStackTrace();
            }
        }
        return jsonArray;
    }
}
