// Stand-in for JVerification's (cn.jiguang.verifysdk, JiGuang one-tap login SDK) JVerificationInterface.
// No carrier is asked: loginAuth hands back a token of this device (the same after a logout) for
// the server to check.
package cn.jiguang.verifysdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;


public class JVerificationInterface {
    private static boolean sDebug;

    public static void setDebugMode(boolean debug) {
        sDebug = debug;
    }

    public static void init(Context context) {
        if (sDebug) Log.d("JVerification", "init " + context.getPackageName());
    }

    /** Answers on the main thread with code 6000, this device's token and the SIM's operator code. */
    public static void loginAuth(Context context, final VerifyListener listener) {
        final String operator = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();
        final String token = "jv" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (sDebug) Log.d("JVerification", "loginAuth token " + token);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(6000, token, operator);
            }
        });
    }
}
