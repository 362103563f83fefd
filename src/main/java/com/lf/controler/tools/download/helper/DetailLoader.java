/*
 * Keeps one parsed bean per value of the request param named by getMainKey: when the answer's
 * status is "ok", parse turns its "data" object into a bean through onParseBean and stores it
 * under that param's value, where getData finds it later.
 */
package com.lf.controler.tools.download.helper;

import android.content.Context;

import com.lf.controler.tools.GsonUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * One bean per value of the getMainKey() param: {"status":"ok","data":{...}} is kept under the
 * value the load was given.
 */
public abstract class DetailLoader<T> extends NetLoader {
    private final HashMap<String, T> mData = new HashMap<>();

    public DetailLoader(Context context) {
        super(context);
    }

    public abstract String getMainKey();

    public T getData(String key) {
        return mData.get(key);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected String parse(String content, Object... obj) {
        try {
            JSONObject o = new JSONObject(content);
            if (!"ok".equals(o.optString("status"))) {
                return o.optString("message", o.optString("status"));
            }
            // obj[0] is the params map the load was given, so a load made without the main key
            // stores its bean under null, and a later load for the same value replaces the earlier
            // bean.
            mData.put(((HashMap<String, String>) obj[0]).get(getMainKey()), onParseBean(o.getJSONObject("data")));
            return "OK";
        } catch (Exception e) {
            return e.toString();
        }
    }

    public T onParseBean(JSONObject object) {
        return GsonUtil.getGson().fromJson(object.toString(), beanType());
    }
}
