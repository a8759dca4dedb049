/*
 * List-backed JSON array paired with JsonObject: text is parsed by org.json and copied in by copy,
 * nested values are converted through JsonObject.wrap, and toString renders each element with
 * JsonObject.appendValue.
 */
package com.tencent.zebra.util.json;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * A JSON array that throws only unchecked exceptions; see JsonObject.
 */
public class JsonArray {
    private final ArrayList<Object> mList = new ArrayList<Object>();

    public JsonArray() {
    }

    public JsonArray(String json) {
        try {
            copy(new JSONArray(json), this);
        } catch (JSONException e) {
            // Only the message survives; the JSONException cause is dropped.
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    static void copy(JSONArray from, JsonArray to) throws JSONException {
        for (int i = 0; i < from.length(); i++) {
            to.mList.add(JsonObject.wrap(from.get(i)));
        }
    }

    public JsonArray put(Object value) {
        // Stored as given, with no wrapping or type check.
        mList.add(value);
        return this;
    }

    public Object get(int index) {
        // An index out of range throws IndexOutOfBoundsException.
        return mList.get(index);
    }

    public int length() {
        return mList.size();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < mList.size(); i++) {
            if (i > 0) {
                sb.append(',');
            }
            JsonObject.appendValue(sb, mList.get(i));
        }
        return sb.append(']').toString();
    }
}
