/*
 * Tests PayActivity, built with an order as JSON in the order extra. It covers the amount, the
 * countdown derived from create_time and ServerTime, choosing a payment app, and the result
 * reported through PayManager. The Alipay app is made present by installing its package in the
 * shadow package manager.
 */
package com.my.shop.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.*;
import android.widget.*;

import com.lf.controler.tools.GsonUtil;
import com.lf.pay.PayManager;
import com.my.app.R;
import com.my.m.servertime.ServerTime;
import com.my.photo.Photo;
import com.my.shop.order.*;
import com.zw.zuji.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.List;

/** Paying an order: amount, countdown from the server time, the payment app, unpaid and paid. */
public class PayTest extends AppTest {

    private Activity pay(String order) {
        return Robolectric.buildActivity(PayActivity.class, new Intent(app, PayActivity.class).putExtra("order", order)).setup().get();
    }

    private static String left(Activity pay) {
        return ((TextView) pay.findViewById(R.id.tv_restTime)).getText().toString();
    }

    @Test
    public void showsAmountAndTimeLeftThenPaysWithTheChosenApp() {
        agree();
        login();
        Photo photo = new Photo("一寸照", 25, 35, "150~300kb", null);
        photo.finalUrl = "http://127.0.0.1:18080/file/1.jpg";
        OrderCommitLoader.getInstance().commitOrder(photo, null, "t", 1, 4);
        waitFor(() -> OrderCommitLoader.getInstance().getOrder("t") != null);
        Order order = OrderCommitLoader.getInstance().getOrder("t");
        Activity pay = pay(GsonUtil.getGson().toJson(order));
        assertEquals("5.0", ((TextView) pay.findViewById(R.id.tv_pay_value)).getText().toString());
        // A fresh order has 30 minutes left. The pattern also accepts 29:50 to 29:59 to allow for
        // seconds that pass before the screen reads the time.
        assertTrue(left(pay), left(pay).matches("支付剩余时间：(30:00|29:5\\d)"));
        // The pay control is the fourth child of the Alipay row's parent.
        View payButton = ((ViewGroup) pay.findViewById(R.id.layout_alipay).getParent()).getChildAt(3);
        payButton.performClick();
        // Nothing has been chosen yet, so paying goes to WeChat, which is not installed, and only
        // a toast follows.
        assertEquals("未安装微信，请选择其他支付方式", ShadowToast.getTextOfLatestToast());
        pay.findViewById(R.id.layout_alipay).performClick();
        assertTrue(((CheckBox) pay.findViewById(R.id.checkbox_alipay)).isChecked() && !((CheckBox) pay.findViewById(R.id.checkbox_wechat)).isChecked());
        PackageInfo alipay = new PackageInfo();
        alipay.packageName = "com.eg.android.AlipayGphone";
        // Installing the package lets the screen find Alipay when paying.
        shadowOf(app.getPackageManager()).installPackage(alipay);
        payButton.performClick();
        waitFor(() -> "取消支付".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(pay.isFinishing());

        // The Alipay stand-in answers unpaid; here the test alone reports the payment paid.
        PayManager.getInstance().paySuccess("id", 1, 1, "支付成功");
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // paySuccess must end in a broadcast of PayActivity's action carrying this order's sn, the
        // broadcast the detail screens react to, and must close the screen.
        assertEquals(PayActivity.getAction(), sent.get(sent.size() - 1).getAction());
        assertEquals(order.getOrder_sn(), sent.get(sent.size() - 1).getStringExtra("order_sn"));
        assertTrue(pay.isFinishing());
    }

    @Test
    public void countdownEndsThirtyMinutesAfterTheOrderByServerTime() {
        agree();
        // Waits until ServerTime has a value, because the countdown is measured from it.
        waitFor(() -> ServerTime.getInstance().getTime() > 0);
        long now = ServerTime.getInstance().getTime();
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Created 600000 ms (10 minutes) before server time, so 30 minus 10 leaves 20:00, or 19:5x
        // once a few seconds have passed.
        String l = left(pay("{\"create_time\":\"" + f.format(now - 600_000) + "\"}"));
        assertTrue(l, l.matches("支付剩余时间：(20:00|19:5\\d)"));
        // 1860000 ms is 31 minutes, past the 30-minute limit, so the expired text shows instead of
        // a time.
        assertEquals("订单超时，已失效", left(pay("{\"create_time\":\"" + f.format(now - 1_860_000) + "\"}")));
    }
}
