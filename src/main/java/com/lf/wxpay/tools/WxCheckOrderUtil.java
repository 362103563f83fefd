/*
 * Queries the server for the trade status of one order, keyed by its out_trade_no. It is used as a
 * shared instance: checkOrder starts a load through the DetailLoader base class, and the parsed
 * WxPayResponse is later read with getData using the same order number.
 */
package com.lf.wxpay.tools;

import android.content.Context;

import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.DetailLoader;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.zw.paytest.R;

import java.util.HashMap;

public class WxCheckOrderUtil extends DetailLoader<WxCheckOrderUtil.WxPayResponse> {
    public static WxCheckOrderUtil mInstance;
    private PayReq request;

    public static WxCheckOrderUtil getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new WxCheckOrderUtil(context);
        }
        return mInstance;
    }

    public WxCheckOrderUtil(Context context) {
        super(context);
    }

    /**
     * Sends only out_trade_no from here; the task built in initDownloadTask adds the time, trade
     * type and app key.
     */
    public void checkOrder(String out_trade_no) {
        HashMap<String, String> params = new HashMap<>();
        params.put("out_trade_no", out_trade_no);
        this.loadWithParams(params);
    }

    @Override
    public DownloadCheckTask initDownloadTask() {
        DownloadCheckTask task = new DownloadCheckTask();
        task.mIsSimple = true;
        task.mUrl = getContext().getString(R.string.app_host) + "/pay/wxAlipayGetByOrder.json";
        // Tag and id both carry the current millisecond time, so each task gets its own values.
        task.mTag = "loadMsg" + System.currentTimeMillis();
        task.mId = "loadMsg" + System.currentTimeMillis();
        task.addParams("sys_time", System.currentTimeMillis() + "");
        task.addParams("trade_type", "MWEB");
        task.addParams("appKey", "YOUR_APP_KEY");
        return task;
    }

    public class WxPayResponse {
        public String trade_status;
    }

    /**
     * Must match the request parameter name put in checkOrder, since WxWebPay's receiver reads
     * results back with getData(out_trade_no).
     */
    @Override
    public String getMainKey() {
        return "out_trade_no";
    }
}
