package com.lf.controler.tools;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSONObject whose getters can fall back to a default.
 */
public class JSONObjectTool extends JSONObject {

    public JSONObjectTool() {
    }

    public JSONObjectTool(String json) throws JSONException {
        super(json);
    }

    public String getString(String name, String defaultValue) {
        return has(name) && !isNull(name) ? optString(name) : defaultValue;
    }

    public int getInt(String name, int defaultValue) {
        return optInt(name, defaultValue);
    }

    public double getDouble(String name, double defaultValue) {
        return optDouble(name, defaultValue);
    }
}
