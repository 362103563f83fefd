package com.lf.app;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Process;

/**
 * The application base: mContext is this application from its construction on.
 */
public class App extends Application {
    public static Context mContext;

    public App() {
        mContext = this;
    }

    public static int layout(String name) {
        return res(name, "layout");
    }

    public static int id(String name) {
        return res(name, "id");
    }

    public static String string(String name) {
        return mContext.getString(res(name, "string"));
    }

    private static int res(String name, String type) {
        return mContext.getResources().getIdentifier(name, type, mContext.getPackageName());
    }

    public static SharedPreferences getSharedPreferences() {
        return mContext.getSharedPreferences("lf_app", Context.MODE_PRIVATE);
    }

    /** The name of the process this code runs in (the package name in the main process). */
    public static String getCurProcessName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null && am.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == Process.myPid()) return info.processName;
            }
        }
        return context.getPackageName();
    }
}
