package com.zw.zuji.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.lf.controler.tools.Config;
import com.lf.pay.PayConfigLoader;
import com.lf.pay.PayManager;
import com.lf.wxpay.tools.WxWebActivity;
import com.my.app.R;
import com.zw.zuji.AppTest;
import com.zw.zuji.right.RightsManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * PayHelper as a screen subclasses it: its pay dialog, the config's order of pay types, the right
 * a paid result grants, and the plug-in install dialog.
 */
public class PayHelperTest extends AppTest {
    private Activity activity;
    private final PayHelper helper = new PayHelper() {
        @Override
        public Activity getActivity() {
            return activity;
        }
    };

    private void start() {
        agree();
        waitFor(() -> Config.getConfig().has("pay_order") && PayConfigLoader.getInstance(app).getConfig().plug_package != null);
        login();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Taps the button of the dialog shown, which then must be gone. */
    private void tap() {
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.base_dialog_text_button).performClick();
        assertFalse(d.isShowing());
    }

    private void install(String pkg) {
        PackageInfo p = new PackageInfo();
        p.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(p);
    }

    @Test
    public void payTriesTheConfigsPayTypesInTurnAndAPaidResultGrantsTheRight() {
        start();
        List<String> results = new ArrayList<>();
        helper.setPayListener((orderId, status, payType, tip) -> results.add(status + "," + payType));
        waitFor(() -> RightsManager.getInstance().get().size() == 2);
        helper.showPayDialog("开通会员仅需@元", "vip", "g1", "会员", 6.0, "开通成功", "10");
        assertEquals("[开通服务, 开通会员仅需6.0元, 立即支付]", texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString());
        tap();
        assertEquals("没有可用的支付方式，请安装微信或支付宝", ShadowToast.getTextOfLatestToast());

        install("com.tencent.mm");
        helper.showPayDialog("@", "vip", "g1", "会员", 6.0, "开通成功", "10");
        tap();
        Intent[] web = new Intent[1];
        waitFor(() -> (web[0] = shadowOf(app).getNextStartedActivity()) != null && web[0].getComponent().getClassName().equals(WxWebActivity.class.getName()));

        install("com.eg.android.AlipayGphone");
        helper.showPayDialog("@", "vip", "g1", "会员", 6.0, "开通成功", "10");
        tap();
        waitFor(() -> results.size() == 1);
        assertEquals("-1,1", results.get(0));
        assertEquals("取消支付", ShadowToast.getTextOfLatestToast());
        assertFalse(RightsManager.getRight(app, "50"));

        // The stand-ins answer unpaid; here the test alone reports this payment paid.
        PayManager.getInstance().paySuccess(web[0].getStringExtra("out_trade_no"), 1, 4, "支付成功");
        assertEquals("开通成功", ShadowToast.getTextOfLatestToast());
        assertTrue("vip granted", RightsManager.getRight(app, "50"));
        assertEquals("[-1,1, 1,4]", results.toString());
        assertEquals(4, app.getSharedPreferences("pay", 0).getInt("from", 0));
    }

    @Test
    public void installDialogsButtonFetchesThePayPlugIn() {
        start();
        PayConfigLoader.getInstance(app).getConfig().plug_url = "http://127.0.0.1:18080/plug.apk";
        helper.showInstallDialog();
        assertEquals("[安装支付插件, 完成支付需要安装安全支付插件, 立即安装]", texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString());
        tap();
        assertEquals("正在准备支付插件，请稍候", ShadowToast.getTextOfLatestToast());
        assertEquals(1, shadowOf(app.getSystemService(DownloadManager.class)).getRequestCount());
    }
}
