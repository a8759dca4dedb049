/*
 * Parsing hands the text to org.json and copies the result into a LinkedHashMap, with wrap and
 * JsonArray.copy converting nested objects and arrays recursively. Lookups read that map directly,
 * and toString writes it back in insertion order through appendValue, which JsonArray shares. XML
 * builds its results through accumulate.
 */
package com.tencent.zebra.util.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A JSON object that keeps its keys in order and throws only unchecked exceptions. Values are
 * String, Integer, Long, Double, Boolean, JsonObject or JsonArray.
 */
public class JsonObject {
    private final LinkedHashMap<String, Object> mMap = new LinkedHashMap<String, Object>();

    public JsonObject() {
    }

    public JsonObject(String json) {
        try {
            copy(new JSONObject(json), this);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    static void copy(JSONObject from, JsonObject to) throws JSONException {
        Iterator<String> it = from.keys();
        while (it.hasNext()) {
            String key = it.next();
            // from.get returns JSONObject.NULL for a JSON null, so such a key holds that marker,
            // get doesn't throw on it, and it prints as null.
            to.mMap.put(key, wrap(from.get(key)));
        }
    }

    static Object wrap(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            JsonObject obj = new JsonObject();
            copy((JSONObject) value, obj);
            return obj;
        }
        if (value instanceof JSONArray) {
            JsonArray array = new JsonArray();
            JsonArray.copy((JSONArray) value, array);
            return array;
        }
        return value;
    }

    public JsonObject put(String key, Object value) {
        mMap.put(key, value);
        return this;
    }

    /** Adds value under key; a key that is already there becomes an array of all its values. */
    public JsonObject accumulate(String key, Object value) {
        Object old = mMap.get(key);
        // Repeats turn into arrays: adding 1, 2, 3 under "a" gives 1, then [1,2], then [1,2,3]. A
        // stored value that is already a JsonArray is extended in place, not nested.
        if (old == null) {
            mMap.put(key, value);
        } else if (old instanceof JsonArray) {
            ((JsonArray) old).put(value);
        } else {
            JsonArray array = new JsonArray();
            array.put(old);
            array.put(value);
            mMap.put(key, array);
        }
        return this;
    }

    public Object opt(String key) {
        return mMap.get(key);
    }

    public Object get(String key) {
        Object value = mMap.get(key);
        // A missing key and a key put with a null value both throw here; opt returns null for
        // both, and has tells them apart.
        if (value == null) {
            throw new IllegalArgumentException("No value for " + key);
        }
        return value;
    }

    public String getString(String key) {
        // Non-string values are converted: Integer 5 gives "5", and a nested object gives its JSON
        // text.
        return String.valueOf(get(key));
    }

    public boolean has(String key) {
        return mMap.containsKey(key);
    }

    public Iterator<String> keys() {
        // The iterator runs over the live key set, so removing through it removes the entry from
        // the map.
        return mMap.keySet().iterator();
    }

    public int length() {
        return mMap.size();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        boolean first = true;
        for (Map.Entry<String, Object> e : mMap.entrySet()) {
            if (!first) {
                sb.append(',');
            }
            first = false;
            sb.append(JSONObject.quote(e.getKey())).append(':');
            appendValue(sb, e.getValue());
        }
        return sb.append('}').toString();
    }

    static void appendValue(StringBuilder sb, Object value) {
        if (value == null) {
            sb.append("null");
        } else if (value instanceof String) {
            sb.append(JSONObject.quote((String) value));
        } else {
            // Numbers, booleans and nested JsonObject or JsonArray print through their own
            // toString, which recurses into children.
            sb.append(value.toString());
        }
    }
}
