package com.zw.zuji.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.lf.controler.tools.Config;
import com.lf.pay.*;
import com.lf.wxpay.tools.WxWebActivity;
import com.my.app.R;
import com.zw.zuji.AppTest;
import com.zw.zuji.right.RightsManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.*;

/** PayHelper as a screen subclasses it: pay dialog, order of pay types, the right, the plug-in. */
public class PayHelperTest extends AppTest {
    private Activity activity;
    private final PayHelper helper = new PayHelper() {
        @Override
        public Activity getActivity() {
            return activity;
        }
    };

    /** Shows the pay dialog, taps its button, which closes it, and hands back its texts. */
    private String pay() {
        helper.showPayDialog("开通会员仅需@元", "vip", "g1", "会员", 6.0, "开通成功", "10");
        return tap();
    }

    private String tap() {
        Dialog d = ShadowDialog.getLatestDialog();
        String texts = texts(d.getWindow().getDecorView()).toString();
        d.findViewById(R.id.base_dialog_text_button).performClick();
        assertFalse(d.isShowing());
        return texts;
    }

    private void install(String pkg) {
        PackageInfo p = new PackageInfo();
        p.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(p);
    }

    @Test
    public void payTriesTheConfigsPayTypesInTurnAndAPaidResultGrantsTheRight() {
        agree();
        waitFor(() -> Config.getConfig().has("pay_order") && PayConfigLoader.getInstance(app).getConfig().plug_package != null);
        login();
        waitFor(() -> RightsManager.getInstance().get().size() == 2);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        StringBuilder results = new StringBuilder();
        helper.setPayListener((orderId, status, payType, tip) -> results.append(status).append(payType).append(' '));
        assertEquals("[开通服务, 开通会员仅需6.0元, 立即支付]", pay());
        assertEquals("没有可用的支付方式，请安装微信或支付宝", ShadowToast.getTextOfLatestToast());
        install("com.tencent.mm");
        pay();
        Intent[] web = {null};
        waitFor(() -> (web[0] = shadowOf(app).getNextStartedActivity()) != null && web[0].getComponent().getClassName().equals(WxWebActivity.class.getName()));
        install("com.eg.android.AlipayGphone");
        pay();
        waitFor(() -> results.length() > 0);
        assertEquals("取消支付", ShadowToast.getTextOfLatestToast());
        assertFalse(RightsManager.getRight(app, "50"));

        // The stand-ins answer unpaid; here the test alone reports the WeChat payment paid.
        PayManager.getInstance().paySuccess(web[0].getStringExtra("out_trade_no"), 1, 4, "支付成功");
        assertEquals("开通成功", ShadowToast.getTextOfLatestToast());
        assertTrue("vip granted", RightsManager.getRight(app, "50"));
        assertEquals("-11 14 ", results.toString());

        PayConfigLoader.getInstance(app).getConfig().plug_url = "http://127.0.0.1:18080/plug.apk";
        helper.showInstallDialog();
        assertEquals("[安装支付插件, 完成支付需要安装安全支付插件, 立即安装]", tap());
        assertEquals("正在准备支付插件，请稍候", ShadowToast.getTextOfLatestToast());
        assertEquals(1, shadowOf(app.getSystemService(DownloadManager.class)).getRequestCount());
    }
}
