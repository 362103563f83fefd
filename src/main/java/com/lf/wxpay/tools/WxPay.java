/*
 * Starts an in-app WeChat payment. pay converts the price to cents and asks the server to create
 * the order through the inner WxPayOrderUtil loader. Its parse turns the server's JSON into a
 * PayReq. That request goes to the WeChat app through msgApi, or a failure is reported to
 * PayManager. The shared instance owns both msgApi and mOrderUtil, and the inner loader reaches
 * them through the outer object.
 */
package com.lf.wxpay.tools;

import android.content.Context;

import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.LoadUtils;
import com.lf.controler.tools.download.helper.NetLoader;
import com.lf.pay.Constant;
import com.lf.pay.PayManager;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zw.paytest.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信支付工具类
 */

public class WxPay {

    public static WxPay mWxPay;
    private Context mContext;
    IWXAPI msgApi;
    private WxPayOrderUtil mOrderUtil;

    /**
     * Lazy shared instance: the first caller's context is kept for its lifetime, and later
     * contexts are ignored.
     */
    public static WxPay getInstance(Context context) {
        if (mWxPay == null) {
            mWxPay = new WxPay(context);
        }
        return mWxPay;
    }


    private WxPay(Context context) {
        this.mContext = context;
        mOrderUtil = new WxPayOrderUtil(context);
        // The API object is created and registered once here; every later sendReq in parse goes
        // through it.
        msgApi = WXAPIFactory.createWXAPI(context, null);
        msgApi.registerApp("YOUR_WX_APP_ID");
    }

    /**
     * Rounds rather than truncates the price in cents: 9.99 * 100 is 998.9999999999999 in double
     * arithmetic, which a plain cast would cut to 998, while Math.round gives 999. gameName is
     * sent as goods_id.
     */
    public void pay(String title, String body, double price, String orderNo, String gameName) {
        IpTool ipTool = new IpTool();
        mOrderUtil.loadOrder(title, body, (int) Math.round(price * 100), ipTool.getIp(mContext), orderNo, gameName);
    }

    /**
     * Non-static inner class, so parse can use the outer msgApi and mOrderUtil.
     */
    public class WxPayOrderUtil extends NetLoader {
        private PayReq request;

        public WxPayOrderUtil(Context context) {
            super(context);
        }

        public void loadOrder(String title, String body, int total_fee, String spbill_create_ip,
                              String out_trade_no, String goods_id) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("appKey", Constant.APP_KEY);
            params.put("user_id", Constant.user_id);
            params.put("body", title);
            params.put("detail", body);
            params.put("total_fee", "" + total_fee);
            params.put("spbill_create_ip", spbill_create_ip);
            params.put("goods_id", goods_id);
            params.put("out_trade_no", out_trade_no);
            loadWithParams(params);
        }

        public PayReq getPayReq() {
            return request;
        }

        /**
         * Builds a fresh PayReq from the "data" object nested as a JSON string inside the
         * response. If any field is missing, the JSONException is only printed, and the request is
         * left partly filled. checkArgs then rejects it, and the error branch is taken. The method
         * always returns null, so the payment outcome goes only through msgApi or PayManager,
         * never through the parse result.
         */
        @Override
        public String parse(String content, Object... obj) {
            request = new PayReq();
            try {
                JSONObject json = new JSONObject(content);
                JSONObject data = new JSONObject(json.getString("data"));
                request.appId = data.getString("appid");
                request.partnerId = data.getString("partnerid");
                request.prepayId = data.getString("prepayid");
                request.packageValue = data.getString("package");
                request.nonceStr = data.getString("noncestr");
                request.timeStamp = data.getString("timestamp");
                request.sign = data.getString("sign");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Reads the request back through the outer mOrderUtil, which is the loader whose parse
            // is running. That makes it the PayReq just built.
            PayReq req = mOrderUtil.getPayReq();
            if (req != null && req.checkArgs()){
                msgApi.sendReq(req);
            }else{
                // Reports to PayManager with an empty order number, codes 0 and 2, and a message
                // saying the server data could not be fetched.
                PayManager.getInstance().paySuccess("",0,2,"服务器数据获取异常");
            }
            return null;
        }

        @Override
        public DownloadCheckTask initDownloadTask() {
            DownloadCheckTask task = new DownloadCheckTask();
            task.mIsSimple = true;
            task.mUrl = mContext.getString(R.string.app_host) + "/pay/wxAlipayReturn.json";
            task.addParams("sys_time", System.currentTimeMillis() + "");
            LoadUtils.addUniversalParam(getContext(), task);
            return task;
        }
    }
}
