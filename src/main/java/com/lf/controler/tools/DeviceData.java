package com.lf.controler.tools;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class DeviceData {
    /** The id of this install, made once and kept. */
    public static String initDid(Context context) {
        SharedPreferences sp = context.getSharedPreferences("lf_device", Context.MODE_PRIVATE);
        String did = sp.getString("did", null);
        if (did == null) {
            did = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("did", did).apply();
        }
        return did;
    }
}
