// Stand-in for JShare's (cn.jiguang.share, JiGuang share SDK) JShareInterface.
package cn.jiguang.share.android.api;

import cn.jiguang.share.android.utils.Logger;

public class JShareInterface {
    /** Debug mode turns on the SDK's Logger. */
    public static void setDebugMode(boolean debug) {
        Logger.debug = debug;
    }
}
