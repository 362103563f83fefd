package com.zw.zuji.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lf.pay.PayManager;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.zw.zuji.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** WeChat's answer to an app payment, as WXPayEntryActivity hands it to PayManager. */
public class WXPayEntryTest extends AppTest {

    @Test
    public void weChatAnswerCodesBecomePayResults() {
        List<String> results = new ArrayList<>();
        PayManager.getInstance().setPayListener((orderId, status, payType, tip) -> results.add(status + "," + payType + "," + tip));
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
