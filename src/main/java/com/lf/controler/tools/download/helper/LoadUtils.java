package com.lf.controler.tools.download.helper;

import android.content.Context;

import com.lf.controler.tools.DeviceData;
import com.lf.controler.tools.SoftwareData;
import com.lf.controler.tools.download.DownloadCheckTask;

public class LoadUtils {
    private static String sUserId;

    /** The signed-in user's id sent with every request (null when nobody is signed in). */
    public static void setUserId(String userId) {
        sUserId = userId;
    }

    /** Adds "did" (device id), "version", "channel" and "user_id" (when known) to the task. */
    public static void addUniversalParam(Context context, DownloadCheckTask task) {
        task.addParams("did", DeviceData.initDid(context));
        task.addParams("version", SoftwareData.getVersionName(context));
        task.addParams("channel", SoftwareData.getMetaData("UMENG_CHANNEL", context));
        if (sUserId != null) task.addParams("user_id", sUserId);
    }
}
