/*
 * Starts a WeChat H5 (MWEB) payment and turns a later order-status check into a result for
 * PayManager. pay creates the order through the inner loader. Its parse takes the mweb_url from
 * the reply and, through mHandler, opens WxWebActivity with that URL, a Referer and the order
 * number. The receiver, registered once in the constructor, listens for WxCheckOrderUtil's
 * broadcast action. It maps the fetched trade_status to a result code for the same out_trade_no.
 */
package com.lf.wxpay.tools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.LoadUtils;
import com.lf.controler.tools.download.helper.NetLoader;
import com.lf.pay.Constant;
import com.lf.pay.PayConfigLoader;
import com.lf.pay.PayManager;
import com.zw.paytest.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * h5微信支付
 */

public class WxWebPay {

    public static WxWebPay mWxPay;
    private Context mContext;
    private WxWebPayOrderUtil mOrderUtil;
    /**
     * Outcomes: a failed load or a null response gives code 0 ("支付失败"), "已付款" gives 1, and "未付款"
     * gives -1 ("取消支付"). Any other trade_status reports nothing at all.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            boolean status = intent.getBooleanExtra("baseloader_status", false);
            String out_trade_no=intent.getStringExtra("out_trade_no");
            if (action.equals(WxCheckOrderUtil.getInstance(mContext).getAction())) {
                if (status) {
                    // Looks the response up by out_trade_no, which is the main key
                    // WxCheckOrderUtil declares.
                    WxCheckOrderUtil.WxPayResponse response = WxCheckOrderUtil.getInstance(mContext).getData(out_trade_no);
                    if(response==null){
                        PayManager.getInstance().paySuccess(out_trade_no, 0, 4,"支付失败");
                    }else{
                        if ("已付款".equals(response.trade_status)){
                            PayManager.getInstance().paySuccess(out_trade_no, 1, 4,"支付成功");
                        } else if ("未付款".equals(response.trade_status)){
                            PayManager.getInstance().paySuccess(out_trade_no, -1, 4,"取消支付");
                        }
                    }
                } else {
                    PayManager.getInstance().paySuccess(out_trade_no, 0, 4,"支付失败");
                }
            }
        }
    };


    public static WxWebPay getInstance(Context context) {
        if (mWxPay == null) {
            mWxPay = new WxWebPay(context);
        }
        return mWxPay;
    }


    /**
     * Registers on the application context so the receiver is not tied to whatever context created
     * the instance. From API 33 (TIRAMISU) a dynamically registered receiver must state whether it
     * is exported, and RECEIVER_NOT_EXPORTED limits it to broadcasts from this app. Nothing here
     * unregisters it.
     */
    private WxWebPay(Context context) {
        this.mContext = context;
        mOrderUtil = new WxWebPayOrderUtil(context);

        IntentFilter filter = new IntentFilter();
        filter.addAction(WxCheckOrderUtil.getInstance(mContext).getAction());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.getApplicationContext().registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.getApplicationContext().registerReceiver(mReceiver, filter);
        }
    }
    /**
     * new Handler() binds to the Looper of the thread that builds the shared instance. The
     * activity launch posted in parse runs on that thread.
     */
    Handler mHandler=new Handler();
    /**
     * Same cents conversion as WxPay.pay: 9.99 becomes 999, not 998.
     */
    public void pay(String title, String body, double price, String orderNo, String gameName) {
        IpTool ipTool = new IpTool();
        mOrderUtil.loadOrder(title, body, (int) Math.round(price * 100), ipTool.getIp(mContext), orderNo, gameName);
    }

    public class WxWebPayOrderUtil extends NetLoader {

        public WxWebPayOrderUtil(Context context) {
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
            // The MWEB trade type is the only parameter that differs from WxPay's order request,
            // and it makes the server return an mweb_url instead of in-app PayReq fields.
            params.put("trade_type", "MWEB");
            loadWithParams(params);
        }

        @Override
        public String parse(String content, Object ... obj) {
            try {
                JSONObject json = new JSONObject(content);
                JSONObject data = new JSONObject(json.getString("data"));
                final String url = data.getString("mweb_url");
                // Casts obj[0] to the map of request parameters so that the out_trade_no sent in
                // loadOrder can be attached to the launched page.
                HashMap<String , String >   map= (HashMap<String, String>) obj[0];
                final String out_trade_no=map.get("out_trade_no");
                // Launches through mHandler rather than directly inside parse.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        String referer= PayConfigLoader.getInstance(getContext()).getConfig().wx_referer;
                        if(TextUtils.isEmpty(referer)){
                            // Fallback Referer, used when the pay config has none or an empty one.
                            referer="https://www.referer.example";
                        }
                        final Intent intent = new Intent();
                        intent.setClass(getContext(), WxWebActivity.class);
                        intent.putExtra("showUri", url);
                        intent.putExtra("Referer", referer);
                        intent.putExtra("title", "");
                        intent.putExtra("out_trade_no", out_trade_no);
                        // NEW_TASK is needed because getContext() may not be an Activity, and
                        // starting an activity from a non-Activity context requires this flag.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getContext().startActivity(intent);
                    }
                });

            } catch (JSONException e) {
                // On malformed JSON or a missing mweb_url, no page opens and nothing is reported
                // to PayManager.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public DownloadCheckTask initDownloadTask() {
            DownloadCheckTask task = new DownloadCheckTask();
            task.mIsSimple = true;
            // Same order endpoint as WxPay's loader; the two requests differ only by the
            // trade_type parameter added in loadOrder.
            task.mUrl = mContext.getString(R.string.app_host) + "/pay/wxAlipayReturn.json";
            task.addParams("sys_time", System.currentTimeMillis() + "");
            LoadUtils.addUniversalParam(getContext(), task);
            return task;
        }
    }
}
