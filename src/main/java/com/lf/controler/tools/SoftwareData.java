package com.lf.controler.tools;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class SoftwareData {
    /** The manifest meta-data value named key, or null. */
    public static String getMetaData(String key, Context context) {
        try {
            Bundle b = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            Object v = b == null ? null : b.get(key);
            return v == null ? null : v.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
