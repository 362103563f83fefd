/*
 * Posts a cash-out request to the backend's /exchange endpoint with the method fixed to add. The
 * JSON reply becomes the string result of the load: "OK" when status is ok, otherwise the
 * backend's message or the text of the thrown exception. getInstance lazily builds one shared
 * loader on App.mContext.
 */
package com.my.m.exchange;

import android.content.Context;

import com.lf.app.App;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.LoadUtils;
import com.lf.controler.tools.download.helper.NetLoader;
import com.my.m.R;

import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;

/**
 * Sends an exchange (cash-out) request: value in cents, type of account, account and name.
 */
public class ExchangeAddLoader extends NetLoader {
    private static ExchangeAddLoader mInstance;

    public static ExchangeAddLoader getInstance() {
        if (mInstance == null) {
            mInstance = new ExchangeAddLoader(App.mContext);
        }
        return mInstance;
    }

    public ExchangeAddLoader(Context context) {
        super(context);
    }

    /**
     * value and type are sent as decimal strings, so 1500 cents becomes "1500". name is omitted
     * when null, while account is always put, even when it is null.
     */
    public void add(int value, int type, String account, String name) {
        HashMap<String, String> p = new HashMap<>();
        p.put("value", "" + value);
        p.put("type", "" + type);
        p.put("account", account);
        if (name != null) p.put("name", name);
        loadWithParams(p);
    }

    @Override
    protected DownloadCheckTask initDownloadTask() {
        DownloadCheckTask task = new DownloadCheckTask();
        task.mIsSimple = true;
        task.requestMethod = "POST";
        task.mUrl = App.mContext.getString(R.string.app_absolute_host) + "/exchange";
        task.cookiePath = App.mContext.getFilesDir() + File.separator + "cookie";
        task.cookieStatus = 2;
        task.addMustParams("method");
        task.addParams("method", "add");
        LoadUtils.addUniversalParam(App.mContext, task);
        task.addParams("appKey", App.mContext.getString(R.string.app_key));
        return task;
    }

    @Override
    protected String parse(String content, Object... obj) {
        try {
            JSONObject o = new JSONObject(content);
            // A reply with no status gives an empty string from optString and so counts as a
            // failure. A failure with no message yields an empty result string rather than an
            // exception.
            return "ok".equals(o.optString("status")) ? "OK" : o.optString("message");
        } catch (Exception e) {
            return e.toString();
        }
    }
}
