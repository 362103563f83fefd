package com.lf.wxpay.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.lf.pay.PayBean;
import com.lf.pay.PayManager;
import com.zw.zuji.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.BackendStub;

/**
 * PayManager's payment types: WeChat app (2) and H5 (4) with the order check on coming back, and
 * the Alipay stand-in (1, 3). Every result is what the PayListener gets.
 */
public class WxPayTest extends AppTest {
    private final List<String> results = new ArrayList<>();
    private Activity activity;

    private void pay(int type, double price, String id) {
        if (activity == null) {
            agree();
            login();
            activity = Robolectric.buildActivity(Activity.class).setup().get();
            PayManager.getInstance().setPayListener((orderId, status, payType, tip) -> results.add(orderId + "," + status + "," + payType + "," + tip));
        }
        PayBean bean = new PayBean();
        bean.setSubject("证件照");
        bean.setBody("证件照");
        bean.setPrice(price);
        bean.setGoodsId("g1");
        bean.setOrderId(id);
        PayManager.getInstance().pay(activity, type, bean);
    }

    /** Comes back from the WeChat page of the order, which then is checked. */
    private void comeBack(Intent page) {
        Robolectric.buildActivity(WxWebActivity.class, page).setup().pause().stop().restart();
    }

    @Test
    public void appPayHandsTheSignedRequestToWeChatOrReportsABadAnswer() {
        pay(2, 5.0, "a1");
        pay(2, 0, "a2");
        waitFor(() -> results.size() == 1);
        assertEquals(",0,2,服务器数据获取异常", results.get(0));
        pay(1, 5.0, "a3");
        waitFor(() -> results.size() == 2);
        pay(3, 5.0, "a4");
        waitFor(() -> results.size() == 3);
        assertEquals("[,0,2,服务器数据获取异常, a3,-1,1,取消支付, a4,-1,3,取消支付]", results.toString());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void webPayOpensThePageAndReportsTheTradeState() throws Exception {
        pay(4, 9.99, "w1");
        Intent[] page = new Intent[1];
        waitFor(() -> (page[0] = shadowOf(app).getNextStartedActivity()) != null && page[0].getComponent().getClassName().equals(WxWebActivity.class.getName()));
        assertTrue(page[0].getStringExtra("showUri").startsWith("http://127.0.0.1:18080/pay/wxWeb?out_trade_no=w1"));
        assertEquals("https://www.referer.example", page[0].getStringExtra("Referer"));
        comeBack(page[0]);
        waitFor(() -> results.size() == 1);

        Field f = BackendStub.class.getDeclaredField("payments");
        f.setAccessible(true);
        Map<String, Map<String, Object>> payments = (Map<String, Map<String, Object>>) f.get(server);
        assertEquals(999, payments.get("w1").get("total_fee"));
        // The WeChat stand-in answers unpaid; here the test alone sets this payment to paid.
        payments.get("w1").put("trade_status", "已付款");
        comeBack(page[0]);
        waitFor(() -> results.size() == 2);
        comeBack(page[0].putExtra("out_trade_no", "unknown"));
        waitFor(() -> results.size() == 3);
        assertEquals("[w1,-1,4,取消支付, w1,1,4,支付成功, unknown,0,4,支付失败]", results.toString());
    }
}
