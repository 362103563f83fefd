/*
 * Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask (not served by Maven Central). There is
 * no Alipay here: every payment answers unpaid (resultStatus 6001, cancelled); nothing is ever paid.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /** Must be called off the main thread, as the real one. */
    public synchronized Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "stand-in: not paid");
        return result;
    }
}
