/*
 * Loads entries for a list of ids from the server's "/entry" address and merges each id's array
 * into one JSON object that getEntries reads. A single instance is built lazily on the application
 * context. load puts in the ids and an optional user id, initDownloadTask adds the universal
 * params and the app key, and parse merges the "data" keys when the answer arrives.
 */
package com.lf.entry;

import android.content.Context;

import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.LoadUtils;
import com.lf.controler.tools.download.helper.NetLoader;
import com.my.app.R;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The app's entries (menu items, banners) by entry id: {"status":"ok","data":{"id":[...],...}}.
 */
public class EntryManager extends NetLoader {
    private static EntryManager mInstance;
    private JSONObject mEntries = new JSONObject();
    private String mUserId;

    public static EntryManager getInstance(Context context) {
        // Only the application context is kept, so the long-lived instance holds no Activity.
        if (mInstance == null) mInstance = new EntryManager(context.getApplicationContext());
        return mInstance;
    }

    private EntryManager(Context context) {
        super(context);
    }

    /** Loads the entries of the comma-separated ids. */
    public void load(String ids) {
        HashMap<String, String> params = new HashMap<>();
        params.put("ids", ids);
        // The user id is sent only after setUserId has given a non-null one.
        if (mUserId != null) params.put("user_id", mUserId);
        loadWithParams(params);
    }

    /** The entries held for id, or null. */
    public JSONArray getEntries(String id) {
        return mEntries.optJSONArray(id);
    }

    /** The user later loads are made for. */
    public void setUserId(String userId) {
        mUserId = userId;
    }

    @Override
    protected DownloadCheckTask initDownloadTask() {
        DownloadCheckTask task = new DownloadCheckTask();
        task.mIsSimple = true;
        task.mUrl = getContext().getString(R.string.app_absolute_host) + "/entry";
        LoadUtils.addUniversalParam(getContext(), task);
        task.addParams("appKey", getContext().getString(R.string.app_key));
        return task;
    }

    @Override
    protected String parse(String content, Object... obj) {
        try {
            JSONObject o = new JSONObject(content);
            if (!"ok".equals(o.optString("status"))) return o.optString("message", "fail");
            JSONObject data = o.getJSONObject("data");
            // Keys are merged one at a time, so ids missing from this answer keep the arrays that
            // earlier loads stored, and each returned id replaces its old value.
            for (Iterator<String> it = data.keys(); it.hasNext(); ) {
                String k = it.next();
                mEntries.put(k, data.get(k));
            }
            return "OK";
        } catch (Exception e) {
            return e.toString();
        }
    }
}
