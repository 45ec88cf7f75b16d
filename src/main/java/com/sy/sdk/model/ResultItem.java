package com.sy.sdk.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One node of a server reply (a JSON object). Missing keys read as 0, null or false.
 */
public class ResultItem {

    /**
     * Wrapped as given; every getter reads this object at call time.
     */
    private final JSONObject json;

    public ResultItem(JSONObject json) {
        this.json = json;
    }

    // Numbers and numeric strings; 0 when absent or not a number.
    public int getIntValue(String key) {
        return json.optInt(key);
    }

    // Any value as text (numbers included); null when absent or JSON null.
    public String getString(String key) {
        // isNull is true for an absent key as well as for JSON null, so both return null.
        if (json.isNull(key)) {
            return null;
        }
        return json.optString(key);
    }

    // null when absent or not an object.
    public ResultItem getItem(String key) {
        JSONObject object = json.optJSONObject(key);
        return object == null ? null : new ResultItem(object);
    }

    // The objects of an array; null when absent or not an array.
    public List<ResultItem> getItems(String key) {
        JSONArray array = json.optJSONArray(key);
        if (array == null) {
            return null;
        }
        // Non-object entries are skipped, so the list can be shorter than the array, or empty.
        List<ResultItem> items = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            if (object != null) {
                items.add(new ResultItem(object));
            }
        }
        return items;
    }

    // true when the value equals trueValue (the server sends flags as 0/1).
    public boolean getBooleanValue(String key, int trueValue) {
        // A missing or non-numeric value reads as 0, so with trueValue 1 it gives false.
        return getIntValue(key) == trueValue;
    }
}
