package com.lf.controler.tools;

import android.content.Context;

import com.lf.app.App;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.LoadUtils;
import com.lf.controler.tools.download.helper.NetLoader;
import com.my.app.R;
import com.my.m.servertime.ServerTime;

import org.json.JSONObject;

/**
 * The remote config: {"status":"ok","data":{...}}. The data is kept across starts; its "time"
 * ("yyyy-MM-dd HH:mm:ss", in data or beside it) sets ServerTime.
 */
public class Config extends NetLoader {
    private static final String KEY = "lf_config";
    private static JSONObjectTool mConfig;

    public Config(Context context) {
        super(context);
    }

    /** The last config received; never null. Before the first, no version is free (an empty "free" list). */
    public static JSONObjectTool getConfig() {
        if (mConfig == null) {
            try {
                mConfig = new JSONObjectTool(App.getSharedPreferences().getString(KEY, "{\"free\":[]}"));
            } catch (Exception e) {
                mConfig = new JSONObjectTool();
            }
        }
        return mConfig;
    }

    @Override
    protected DownloadCheckTask initDownloadTask() {
        DownloadCheckTask task = new DownloadCheckTask();
        task.mIsSimple = true;
        task.mUrl = getContext().getString(R.string.app_absolute_host) + "/config";
        LoadUtils.addUniversalParam(getContext(), task);
        task.addParams("appKey", getContext().getString(R.string.app_key));
        return task;
    }

    @Override
    protected String parse(String content, Object... obj) {
        try {
            JSONObject o = new JSONObject(content);
            if (!"ok".equals(o.optString("status"))) return o.optString("message", "fail");
            JSONObject d = o.getJSONObject("data");
            ServerTime.getInstance().parse((o.has("time") ? o : d).toString());
            String data = d.toString();
            mConfig = new JSONObjectTool(data);
            App.getSharedPreferences().edit().putString(KEY, data).apply();
            return "OK";
        } catch (Exception e) {
            return e.toString();
        }
    }
}
