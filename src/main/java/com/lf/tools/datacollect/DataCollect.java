/*
 * Forwards usage events to Umeng's MobclickAgent, either on every call or, through onceEvent, just
 * once per install, with a private SharedPreferences file named lf_datacollect recording each id
 * already sent.
 */
package com.lf.tools.datacollect;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.analytics.MobclickAgent;

/**
 * Hands usage events to Umeng analytics.
 */
public class DataCollect {
    private static DataCollect mInstance;
    private final SharedPreferences mOnce;

    public static DataCollect getInstance(Context context) {
        if (mInstance == null) mInstance = new DataCollect(context.getApplicationContext());
        return mInstance;
    }

    private DataCollect(Context context) {
        mOnce = context.getSharedPreferences("lf_datacollect", Context.MODE_PRIVATE);
    }

    public void addEvent(Context context, String id) {
        MobclickAgent.onEvent(context, id);
    }

    public void addEvent(Context context, String id, String value) {
        MobclickAgent.onEvent(context, id, value);
    }

    /** Sends the event only the first time in this install. */
    public void onceEvent(Context context, String id) {
        if (mOnce.getBoolean(id, false)) return;
        // The flag is set before the event goes out, and apply updates the in-memory preferences
        // at once, so a repeated call right after finds it set.
        mOnce.edit().putBoolean(id, true).apply();
        addEvent(context, id);
    }
}
