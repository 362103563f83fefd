/*
 * Exercises PayManager's payment types and WXPayEntryActivity's handling of WeChat answers against
 * the local backend. On its first call, pay agrees, logs in, creates a plain Activity and sets a
 * listener that records orderId, status, payType and tip in results. Later calls reuse all of
 * these. The web payment test takes the WeChat page from the started intent and returns to it with
 * comeBack. It reads the backend's recorded payment through reflection, to check that payment and
 * then change it.
 */
package com.lf.wxpay.tools;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.lf.pay.*;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.zw.zuji.AppTest;
import com.zw.zuji.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.*;

import backend.BackendStub;

/** PayManager's WeChat (2 app, 4 H5) and Alipay stand-in (1, 3) payments, and WeChat's answers. */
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

    /** Comes back to the WeChat page of the order, which is then checked. */
    private void comeBack(Intent page, int results) {
        // The pause, stop and restart sequence imitates leaving the page and coming back, which is
        // when the order is checked. waitFor then expects results to reach the given count.
        Robolectric.buildActivity(WxWebActivity.class, page).setup().pause().stop().restart();
        waitFor(() -> this.results.size() == results);
    }

    @Test
    public void appPayHandsTheSignedRequestToWeChatOrReportsABadAnswer() {
        pay(2, 5.0, "a1");
        pay(2, 0, "a2");
        // After the two app payments exactly one callback has arrived, with an empty order id,
        // status 0 and pay type 2.
        waitFor(() -> results.size() == 1);
        pay(1, 5.0, "a3");
        waitFor(() -> results.size() == 2);
        // Types 1 and 3 each report status -1 under their own order ids.
        pay(3, 5.0, "a4");
        waitFor(() -> results.size() == 3);
        assertEquals("[,0,2,服务器数据获取异常, a3,-1,1,取消支付, a4,-1,3,取消支付]", results.toString());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void webPayOpensThePageAndReportsTheTradeState() throws Exception {
        pay(4, 9.99, "w1");
        Intent[] page = {null};
        waitFor(() -> (page[0] = shadowOf(app).getNextStartedActivity()) != null && page[0].getComponent().getClassName().equals(WxWebActivity.class.getName()));
        // The page URL is the backend's wxWeb path with the order id as out_trade_no; the Referer
        // travels as its own extra.
        assertTrue(page[0].getStringExtra("showUri").startsWith("http://127.0.0.1:18080/pay/wxWeb?out_trade_no=w1"));
        assertEquals("https://www.referer.example", page[0].getStringExtra("Referer"));
        comeBack(page[0], 1);
        Field f = BackendStub.class.getDeclaredField("payments");
        f.setAccessible(true);
        Map<String, Object> payment = ((Map<String, Map<String, Object>>) f.get(server)).get("w1");
        // 9.99 is kept as 999 in total_fee, the price times 100.
        assertEquals(999, payment.get("total_fee"));
        // The WeChat stand-in answers unpaid; here the test alone sets this payment to paid.
        payment.put("trade_status", "已付款");
        comeBack(page[0], 2);
        // An order id the backend does not know reports status 0.
        comeBack(page[0].putExtra("out_trade_no", "unknown"), 3);
        assertEquals("[w1,-1,4,取消支付, w1,1,4,支付成功, unknown,0,4,支付失败]", results.toString());
    }

    @Test
    public void weChatAnswerCodesBecomePayResults() {
        PayManager.getInstance().setPayListener((orderId, status, payType, tip) -> results.add(status + "," + payType + "," + tip));
        // PayResp codes are 0, -1 and -2, the first by default. The auth answer adds no result, so
        // three entries come out, and every entry activity finishes.
        BaseResp[] answers = {new PayResp(), new PayResp(), new PayResp(), new SendAuth.Resp()};
        answers[1].errCode = -1;
        answers[2].errCode = -2;
        for (BaseResp answer : answers) {
            WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
            entry.onResp(answer);
            assertTrue(entry.isFinishing());
        }
        assertEquals("[1,2,支付成功, 0,2,支付失败, -1,2,用户取消]", results.toString());
    }
}
