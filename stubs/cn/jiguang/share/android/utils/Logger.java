// Stand-in for JShare's (cn.jiguang.share, JiGuang share SDK) Logger.
package cn.jiguang.share.android.utils;

import android.util.Log;

public class Logger {
    public static boolean debug;

    public static void d(String tag, String msg) {
        if (debug) Log.d(tag, msg);
    }
}
