package com.lf.pay;

import android.content.Context;

import com.lf.controler.tools.GsonUtil;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.NetLoader;
import com.zw.paytest.R;

import org.json.JSONObject;

/**
 * The payment settings from the server: {"status":"ok","data":{"wx_referer":..,"plug_package":..,"plug_url":..}}.
 */
public class PayConfigLoader extends NetLoader {
    private static PayConfigLoader mInstance;
    private PayConfig mConfig = new PayConfig();

    public static class PayConfig {
        /** Referer the WeChat H5 page is opened with. */
        public String wx_referer;
        /** Package and download address of the payment plug-in, if one is needed. */
        public String plug_package;
        public String plug_url;
    }

    public static PayConfigLoader getInstance(Context context) {
        if (mInstance == null) mInstance = new PayConfigLoader(context.getApplicationContext());
        return mInstance;
    }

    private PayConfigLoader(Context context) {
        super(context);
    }

    /** The settings last loaded (all null before); never null. */
    public PayConfig getConfig() {
        return mConfig;
    }

    @Override
    protected DownloadCheckTask initDownloadTask() {
        DownloadCheckTask task = new DownloadCheckTask();
        task.mIsSimple = true;
        task.mUrl = getContext().getString(R.string.app_host) + "/pay/payConfig.json";
        task.addParams("appKey", Constant.APP_KEY);
        return task;
    }

    @Override
    protected String parse(String content, Object... obj) {
        try {
            JSONObject o = new JSONObject(content);
            if (!"ok".equals(o.optString("status"))) return o.optString("message", "fail");
            mConfig = GsonUtil.getGson().fromJson(o.getJSONObject("data").toString(), PayConfig.class);
            return "OK";
        } catch (Exception e) {
            return e.toString();
        }
    }
}
