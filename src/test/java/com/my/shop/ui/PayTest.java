package com.my.shop.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lf.controler.tools.Config;
import com.lf.controler.tools.GsonUtil;
import com.lf.pay.PayManager;
import com.lf.wxpay.tools.WxWebActivity;
import com.my.app.R;
import com.my.m.servertime.ServerTime;
import com.my.photo.Photo;
import com.my.photo.ui.PhotoDoSaveActivity;
import com.my.shop.order.Order;
import com.my.shop.order.OrderCommitLoader;
import com.zw.zuji.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;

/**
 * Paying an order: amount, the 30-minute countdown from the server time, the payment app
 * choice, an unpaid answer, and a paid one moving the order's product panel on.
 */
public class PayTest extends AppTest {

    private Order eOrder() {
        agree();
        waitFor(() -> Config.getConfig().has("print_price"));
        login();
        Photo photo = new Photo("一寸照", 25, 35, "150~300kb", null);
        photo.finalUrl = "http://127.0.0.1:18080/file/1.jpg";
        OrderCommitLoader.getInstance().commitOrder(photo, null, "t", 1, 4);
        waitFor(() -> OrderCommitLoader.getInstance().getOrder("t") != null);
        shadowOf(app).clearNextStartedActivities();
        return OrderCommitLoader.getInstance().getOrder("t");
    }

    private Activity pay(String order) {
        return Robolectric.buildActivity(PayActivity.class, new Intent(app, PayActivity.class).putExtra("order", order)).setup().visible().get();
    }

    private void install(String pkg) {
        PackageInfo p = new PackageInfo();
        p.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(p);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void showsAmountAndTimeLeftThenPaysWithTheChosenApp() {
        Activity pay = pay(GsonUtil.getGson().toJson(eOrder()));
        assertEquals("5.0", text(pay, R.id.tv_pay_value));
        assertTrue(text(pay, R.id.tv_restTime), text(pay, R.id.tv_restTime).matches("支付剩余时间：(30:00|29:5\\d)"));
        ViewGroup root = (ViewGroup) pay.findViewById(R.id.layout_alipay).getParent();
        root.getChildAt(3).performClick();
        assertEquals("未安装微信，请选择其他支付方式", ShadowToast.getTextOfLatestToast());

        pay.findViewById(R.id.layout_alipay).performClick();
        assertTrue(((CheckBox) pay.findViewById(R.id.checkbox_alipay)).isChecked() && !((CheckBox) pay.findViewById(R.id.checkbox_wechat)).isChecked());
        root.getChildAt(3).performClick();
        assertEquals("未安装支付宝，请选择其他支付方式", ShadowToast.getTextOfLatestToast());
        install("com.eg.android.AlipayGphone");
        root.getChildAt(3).performClick();
        waitFor(() -> "取消支付".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!pay.isFinishing());
    }

    @Test
    public void countdownEndsThirtyMinutesAfterTheOrderByServerTime() {
        agree();
        waitFor(() -> ServerTime.getInstance().getTime() > 0);
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long now = ServerTime.getInstance().getTime();
        String left = text(pay("{\"order_sn\":\"1\",\"create_time\":\"" + f.format(now - 600_000) + "\"}"), R.id.tv_restTime);
        assertTrue(left, left.matches("支付剩余时间：(20:00|19:5\\d)"));
        assertEquals("订单超时，已失效", text(pay("{\"order_sn\":\"1\",\"create_time\":\"" + f.format(now - 1_860_000) + "\"}"), R.id.tv_restTime));
    }

    @Test
    public void paidOrderIsBroadcastAndTheEPhotoPanelOpensTheSave() {
        Order order = eOrder();
        install("com.tencent.mm");
        Intent i = new Intent(app, OrderDetailActivity.class).putExtra("data", GsonUtil.getGson().toJson(order)).putExtra("pay_now", true);
        Activity detail = Robolectric.buildActivity(OrderDetailActivity.class, i).setup().get();
        Activity pay = Robolectric.buildActivity(PayActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        ((ViewGroup) pay.findViewById(R.id.layout_alipay).getParent()).getChildAt(3).performClick();
        Intent[] web = new Intent[1];
        waitFor(() -> (web[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(WxWebActivity.class.getName(), web[0].getComponent().getClassName());

        // The WeChat stand-in answers unpaid; here the test alone sets this payment to paid.
        PayManager.getInstance().paySuccess(web[0].getStringExtra("out_trade_no"), 1, 4, "支付成功");
        idle();
        assertTrue(pay.isFinishing() && detail.isFinishing());
        Intent save = shadowOf(detail).getNextStartedActivity();
        assertEquals(PhotoDoSaveActivity.class.getName(), save.getComponent().getClassName());
        assertEquals(order.getOrderProduceList().get(0).getProduct_pic(), save.getStringExtra("url"));
    }
}
