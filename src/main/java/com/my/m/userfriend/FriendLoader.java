/*
 * Base for the /friend requests. Each subclass passes a fixed method name, which initDownloadTask
 * adds to every POST. parse turns the JSON reply into the load result and calls onData with the
 * data object only when status is ok. Subclasses override onData to keep the fields they need; the
 * default does nothing.
 */
package com.my.m.userfriend;

import android.content.Context;

import com.lf.app.App;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.LoadUtils;
import com.lf.controler.tools.download.helper.NetLoader;
import com.my.m.R;

import org.json.JSONObject;

import java.io.File;

/**
 * A request to the backend's /friend with the given "method"; a success hands "data" to onData.
 */
abstract class FriendLoader extends NetLoader {
    private final String mMethod;

    FriendLoader(Context context, String method) {
        super(context);
        mMethod = method;
    }

    @Override
    protected DownloadCheckTask initDownloadTask() {
        DownloadCheckTask task = new DownloadCheckTask();
        task.mIsSimple = true;
        task.requestMethod = "POST";
        task.mUrl = App.mContext.getString(R.string.app_absolute_host) + "/friend";
        task.cookiePath = App.mContext.getFilesDir() + File.separator + "cookie";
        task.cookieStatus = 2;
        task.addMustParams("method");
        task.addParams("method", mMethod);
        LoadUtils.addUniversalParam(App.mContext, task);
        task.addParams("appKey", App.mContext.getString(R.string.app_key));
        return task;
    }

    @Override
    protected String parse(String content, Object... obj) {
        try {
            JSONObject o = new JSONObject(content);
            if (!"ok".equals(o.optString("status"))) {
                return o.optString("message");
            }
            // optJSONObject yields null when data is missing or is not an object, so an onData
            // override gets null in that case.
            onData(o.optJSONObject("data"));
            return "OK";
        } catch (Exception e) {
            // Malformed JSON, or any exception thrown inside onData, becomes the result string in
            // place of "OK".
            return e.toString();
        }
    }

    protected void onData(JSONObject data) {
    }
}
