/*
 * A singleton that routes a payment by type: types 2 and 4 go to WxPay and WxWebPay, while types 1
 * and 3 go to an AliPayOrderUtil, which fetches a signed order from the server first. Every
 * outcome passes through paySuccess to the single PayListener. setAppKey must come before init,
 * because init builds the config request at once and that request reads Constant.APP_KEY. Until
 * init's load answers, the config fields are null, so isNeedInstallPlug returns 0 and the plug-in
 * helpers do nothing.
 */
package com.lf.pay;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.lf.controler.tools.ApkUtil;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.LoadUtils;
import com.lf.controler.tools.download.helper.NetLoader;
import com.lf.wxpay.tools.WxPay;
import com.lf.wxpay.tools.WxWebPay;
import com.zw.paytest.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Starts payments and hands each outcome to the PayListener. Types: 1 Alipay app, 2 WeChat app,
 * 3 Alipay web, 4 WeChat H5.
 */
public class PayManager {
    private static PayManager mInstance;
    private Context mContext;
    private PayListener mPayListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static PayManager getInstance() {
        if (mInstance == null) mInstance = new PayManager();
        return mInstance;
    }

    public void setAppKey(String appKey) {
        Constant.APP_KEY = appKey;
    }

    /** Loads the payment settings. */
    public void init(Context context) {
        mContext = context.getApplicationContext();
        // No maps are passed, so the request carries only the params the config task adds itself.
        PayConfigLoader.getInstance(mContext).loadWithParams();
    }

    public void setPayListener(PayListener listener) {
        mPayListener = listener;
    }

    public void setUserId(String userId) {
        Constant.user_id = userId;
    }

    public void pay(Activity activity, int type, PayBean bean) {
        // The WeChat payers get the application context, but the Alipay loader keeps the Activity,
        // because PayTask is built from it.
        Context c = activity.getApplicationContext();
        if (type == 2) {
            WxPay.getInstance(c).pay(bean.getSubject(), bean.getBody(), bean.getPrice(), bean.getOrderId(), bean.getGoodsId());
        } else if (type == 4) {
            WxWebPay.getInstance(c).pay(bean.getSubject(), bean.getBody(), bean.getPrice(), bean.getOrderId(), bean.getGoodsId());
        } else if (type == 1 || type == 3) {
            // Each payment gets a new loader, so its order id and type stay tied to its own
            // request. Types other than 1 to 4 do nothing and report no result.
            new AliPayOrderUtil(activity, type).loadOrder(bean);
        }
    }

    /** Hands a payment outcome (status 1 paid, -1 cancelled, 0 failed) to the listener. */
    public void paySuccess(String orderId, int status, int type, String tip) {
        // With no listener set, the outcome is dropped.
        if (mPayListener != null) mPayListener.payResult(orderId, status, type, tip);
    }

    /** 2 when a payment plug-in is configured and not installed, else 0. */
    public int isNeedInstallPlug(Context context) {
        String pkg = PayConfigLoader.getInstance(context).getConfig().plug_package;
        // An empty or missing package means no plug-in is required.
        return !TextUtils.isEmpty(pkg) && !ApkUtil.isInstall(context, pkg) ? 2 : 0;
    }

    /** Downloads the plug-in through the system download manager; its notification installs it. */
    public void installPlugln(Activity activity) {
        String url = PayConfigLoader.getInstance(activity).getConfig().plug_url;
        if (TextUtils.isEmpty(url)) return;
        DownloadManager.Request r = new DownloadManager.Request(Uri.parse(url));
        r.setMimeType("application/vnd.android.package-archive");
        r.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        ((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(r);
    }

    /** Opens the plug-in's download address in the browser. */
    public void downPluglnByWeb(Activity activity) {
        String url = PayConfigLoader.getInstance(activity).getConfig().plug_url;
        if (!TextUtils.isEmpty(url)) activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Asks the server for the signed Alipay order, then pays it through the Alipay SDK off the main
     * thread.
     */
    private class AliPayOrderUtil extends NetLoader {
        private final Activity mActivity;
        private final int mType;
        private String mOrderId;

        AliPayOrderUtil(Activity activity, int type) {
            super(activity.getApplicationContext());
            mActivity = activity;
            mType = type;
        }

        void loadOrder(PayBean bean) {
            mOrderId = bean.getOrderId();
            HashMap<String, String> params = new HashMap<>();
            params.put("appKey", Constant.APP_KEY);
            // NetLoader.request skips params with null values, so a missing user, goods or order
            // id is simply left out of the request.
            params.put("user_id", Constant.user_id);
            params.put("body", bean.getSubject());
            params.put("detail", bean.getBody());
            // Converts yuan to hundredths: 12.5 becomes "1250". Math.round absorbs double error,
            // so 0.29*100 = 28.999... still gives 29.
            params.put("total_fee", "" + Math.round(bean.getPrice() * 100));
            params.put("goods_id", bean.getGoodsId());
            params.put("out_trade_no", mOrderId);
            // Type 1 asks the server for an app order; type 3 asks for a web one.
            params.put("trade_type", mType == 1 ? "APP" : "WAP");
            loadWithParams(params);
        }

        @Override
        protected DownloadCheckTask initDownloadTask() {
            DownloadCheckTask task = new DownloadCheckTask();
            task.mIsSimple = true;
            task.mUrl = getContext().getString(R.string.app_host) + "/pay/alipayReturn.json";
            // initDownloadTask runs for every request, so each request gets its own timestamp.
            task.addParams("sys_time", System.currentTimeMillis() + "");
            LoadUtils.addUniversalParam(getContext(), task);
            return task;
        }

        @Override
        protected String parse(String content, Object... obj) {
            final String orderInfo;
            try {
                JSONObject o = new JSONObject(content);
                if (!"ok".equals(o.optString("status"))) throw new Exception(o.optString("message"));
                orderInfo = o.getJSONObject("data").getString("orderInfo");
            } catch (Exception e) {
                // A failed JSON read, a status other than "ok", or a missing orderInfo is reported
                // as failed (status 0) with the generic fail text. Returning null makes NetLoader
                // mark success without broadcasting.
                paySuccess(mOrderId, 0, mType, getContext().getString(R.string.lf_core_pay_fail));
                return null;
            }
            // payV2 waits until the Alipay flow ends, so it runs on its own thread instead of the
            // main thread that parse is called on.
            new Thread() {
                @Override
                public void run() {
                    Map<String, String> result = new PayTask(mActivity).payV2(orderInfo, true);
                    String code = result.get("resultStatus");
                    // "9000" maps to paid (1), "6001" to cancelled (-1), and any other code,
                    // including a missing one, to failed (0).
                    final int status = "9000".equals(code) ? 1 : "6001".equals(code) ? -1 : 0;
                    final String tip = getContext().getString(status == 1 ? R.string.lf_core_pay_success
                            : status == -1 ? R.string.lf_core_pay_cancel : R.string.lf_core_pay_fail);
                    // Posting to the main Handler means the listener is called on the main thread.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            paySuccess(mOrderId, status, mType, tip);
                        }
                    });
                }
            }.start();
            // The result reaches the listener later through paySuccess, not through a broadcast.
            return null;
        }
    }
}
