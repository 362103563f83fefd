/*
 * Lets the user pay for one order passed in as JSON. It shows the amount and a countdown to the
 * order's 30-minute expiry, lets the user pick Alipay or WeChat, and hands a PayBean to
 * PayManager. The countdown reschedules itself every second through mHandler until it expires or
 * the activity is destroyed. A pay listener, set before each pay call, closes the wait dialog and,
 * on success, broadcasts getAction() within this package with the order number before finishing.
 */
package com.my.shop.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.lf.app.App;
import com.lf.controler.tools.ApkUtil;
import com.lf.controler.tools.GsonUtil;
import com.lf.pay.PayBean;
import com.lf.pay.PayListener;
import com.lf.pay.PayManager;
import com.lf.tools.datacollect.DataCollect;
import com.lf.view.tools.TimeFormatUtils;
import com.lf.view.tools.WaitDialog;
import com.my.app.R;
import com.my.m.im.ImManager;
import com.my.m.servertime.ServerTime;
import com.my.m.user.User;
import com.my.m.user.UserManager;
import com.my.shop.order.Order;
import com.my.ui.BaseTitleActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class PayActivity extends BaseTitleActivity {

    private Order mOrder;

    /**
     * Created without a Looper argument, so it binds to the thread that builds the activity and
     * the countdown runs on the UI thread.
     */
    private Handler mHandler = new Handler();

    Runnable mTimeRun = new Runnable() {
        @Override
        public void run() {
            refreshRestTime();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        getSupportActionBar().setTitle("订单支付");
        // The caller must put the order JSON under the "order" extra, because mOrder is used below
        // without a null check.
        String data = getIntent().getStringExtra("order");
        mOrder = GsonUtil.getGson().fromJson(data, Order.class);
        ((TextView) findViewById(R.id.tv_pay_value)).setText(mOrder.getPay_amount() + "");
        // Starts the countdown, and each run posts the next one a second later.
        refreshRestTime();
    }




    private void refreshRestTime() {
        Date createDate = TimeFormatUtils.convertToDate(mOrder.getCreate_time());
        // Remaining time is 30 minutes minus the time elapsed since creation, measured on the
        // server clock. For example, an order created 10 minutes ago gives 1,800,000 - 600,000 =
        // 1,200,000 ms, shown as 20:00.
        long last = 1800 * 1000L - (ServerTime.getInstance().getTime() - createDate.getTime());
        TextView restTimeView = findViewById(R.id.tv_restTime);
        // Once the order has expired no further run is posted, so the countdown stops here.
        if (last < 0) {
            restTimeView.setText("订单超时，已失效");
        } else {
            // The remaining milliseconds are treated as an instant after the epoch so mm:ss can
            // format them, which works because the value is always under 30 minutes.
            Date date = new Date(last);
            SimpleDateFormat format = new SimpleDateFormat("mm:ss");
            // A duration, not a clock time: no zone offset may shift it.
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            String s = format.format(date);
            restTimeView.setText("支付剩余时间：" + s);
            mHandler.postDelayed(mTimeRun, 1000);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes pending runs so the countdown no longer touches this activity's views after it
        // is destroyed.
        mHandler.removeCallbacks(mTimeRun);
    }

    /**
     * Click handler for both the row layouts and the checkboxes. It keeps exactly one of the two
     * boxes checked, and clicks from any other view change nothing.
     */
    public void onChangePay(View view) {
        CheckBox checkBoxAli = findViewById(R.id.checkbox_alipay);
        CheckBox checkBoxWx = findViewById(R.id.checkbox_wechat);
        if (R.id.layout_alipay == view.getId() || R.id.checkbox_alipay == view.getId()) {
            checkBoxAli.setChecked(true);
            checkBoxWx.setChecked(false);
        } else if (R.id.layout_wechat == view.getId() || R.id.checkbox_wechat == view.getId()) {
            checkBoxAli.setChecked(false);
            checkBoxWx.setChecked(true);
        }
    }

    public void goToPay(View view) {
        ImManager.getInstance().login();
        PayBean payBean = new PayBean();
        payBean.setSubject("证件照");
        payBean.setBody("证件照");
        payBean.setPrice(mOrder.getPay_amount());
        payBean.setGoodsId(mOrder.getOrder_sn());
        User user = UserManager.getInstance().getUser();
        PayManager.getInstance().setUserId(user.getId());
        // Each attempt gets a new order id from the current time in milliseconds, while the shop's
        // order number travels separately as the goods id.
        payBean.setOrderId("id" + System.currentTimeMillis());
        // Set before pay is called so this attempt's result reaches this listener. Type 1 is
        // treated as success, and any other type as failure, with msg shown to the user.
        PayManager.getInstance().setPayListener(new PayListener() {
            @Override
            public void payResult(String tradeNo, int type, int resultCode, String msg) {
                if (1 == type) {
                    Intent intent = new Intent(getAction());
                    // Limiting the broadcast to this package keeps the order number inside the
                    // app.
                    intent.setPackage(getPackageName());
                    intent.putExtra("order_sn", mOrder.getOrder_sn());
                    sendBroadcast(intent);
                    WaitDialog.cancel(PayActivity.this);
                    finish();
                    DataCollect.getInstance(App.mContext).addEvent(PayActivity.this.getContext(), "order_pay_success", resultCode + "");
                } else {
                    WaitDialog.cancel(PayActivity.this);
                    Toast.makeText(PayActivity.this, msg, Toast.LENGTH_LONG).show();
                    DataCollect.getInstance(App.mContext).addEvent(PayActivity.this.getContext(), "order_pay_failed", msg + "");
                }
            }
        });
        int paystyle;
        CheckBox checkBoxAli = findViewById(R.id.checkbox_alipay);
        if (checkBoxAli.isChecked()) {
            // 1 selects Alipay, and 4, used whenever the Alipay box is unchecked, selects WeChat.
            paystyle = 1;
        } else {
            paystyle = 4;
        }
        // Returns before paying if the chosen client app is not installed, so no wait dialog is
        // opened.
        if (paystyle == 4 && !ApkUtil.isInstall(this, "com.tencent.mm")) {
            Toast.makeText(this, R.string.order_detail_no_wechat, Toast.LENGTH_SHORT).show();
            return;
        } else if (paystyle == 1 && !ApkUtil.isInstall(this, "com.eg.android.AlipayGphone")) {
            Toast.makeText(this, R.string.order_detail_no_alipay, Toast.LENGTH_SHORT).show();
            return;
        }
        PayManager.getInstance().pay(this, paystyle, payBean);
        // Shown after the payment starts, and the listener above cancels it on either outcome.
        WaitDialog.show(this, "", true);
    }

    /**
     * Action of the success broadcast, so receivers must register for this same string.
     */
    public static String getAction() {
        return "order.pay.success";
    }

}
