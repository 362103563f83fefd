/*
 * Sends add and cancel requests for a collection to the backend's /collection endpoint by POST,
 * and keeps an in-memory set of the coll_id values this run has collected. add and cancel build
 * the param map passed to loadWithParams, and parse reads that request map back from obj[0]. Once
 * the backend answers with status ok, parse uses the map's method and coll_id to update the set.
 * The set is never filled from the server, so isColl reflects only changes confirmed since this
 * loader was created.
 */
package com.my.m.collect;

import android.content.Context;

import com.lf.app.App;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.LoadUtils;
import com.lf.controler.tools.download.helper.NetLoader;
import com.my.m.R;

import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Adds or cancels a collection at the backend and remembers what this run collected.
 */
public class CollectionOperateLoader extends NetLoader {
    private static CollectionOperateLoader mInstance;
    /**
     * Holds each coll_id with a confirmed add and no later confirmed cancel; the set starts empty
     * on each run.
     */
    private final HashSet<String> mColl = new HashSet<>();

    public static CollectionOperateLoader getInstance() {
        if (mInstance == null) {
            mInstance = new CollectionOperateLoader(App.mContext);
        }
        return mInstance;
    }

    public CollectionOperateLoader(Context context) {
        super(context);
    }

    public void add(String collId, String subTitle, String logo, String name, String moduleKey) {
        HashMap<String, String> p = new HashMap<>();
        p.put("method", "add");
        p.put("coll_id", collId);
        // Null optional fields are left out of the request entirely rather than sent as empty
        // values.
        if (subTitle != null) p.put("sub_title", subTitle);
        if (logo != null) p.put("logo", logo);
        if (name != null) p.put("name", name);
        p.put("module_key", moduleKey);
        loadWithParams(p);
    }

    public void cancel(String collId) {
        HashMap<String, String> p = new HashMap<>();
        p.put("method", "cancel");
        p.put("coll_id", collId);
        loadWithParams(p);
    }

    /** True after a successful add of this item, until it is cancelled. */
    public boolean isColl(String collId) {
        return mColl.contains(collId);
    }

    @Override
    protected DownloadCheckTask initDownloadTask() {
        DownloadCheckTask task = new DownloadCheckTask();
        task.mIsSimple = true;
        task.requestMethod = "POST";
        task.mUrl = App.mContext.getString(R.string.app_absolute_host) + "/collection";
        task.cookiePath = App.mContext.getFilesDir() + File.separator + "cookie";
        task.cookieStatus = 2;
        task.addMustParams("method");
        LoadUtils.addUniversalParam(App.mContext, task);
        task.addParams("appKey", App.mContext.getString(R.string.app_key));
        return task;
    }

    @Override
    protected String parse(String content, Object... obj) {
        try {
            JSONObject o = new JSONObject(content);
            // Any status other than ok returns the backend's message as the result and leaves the
            // set untouched.
            if (!"ok".equals(o.optString("status"))) {
                return o.optString("message");
            }
            HashMap<String, String> p = (HashMap<String, String>) obj[0];
            if ("add".equals(p.get("method"))) {
                mColl.add(p.get("coll_id"));
            } else {
                mColl.remove(p.get("coll_id"));
            }
            return "OK";
        } catch (Exception e) {
            return e.toString();
        }
    }
}
