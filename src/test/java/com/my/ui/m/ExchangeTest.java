/*
 * Tests ExchangeActivity's cash-out form against the stub. Fields are checked in the order amount,
 * account, name, and each error is set on its EditText. An amount typed in yuan is sent in cents.
 * The button's progress is 50 while the request runs. A success dialog closes the screen, while a
 * server message appears as a toast and resets the progress to 0. invite() and call() use the stub
 * over plain HTTP to give the test user friend income first.
 */
package com.my.ui.m;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import com.dd.CircularProgressButton;
import com.lf.app.App;
import com.my.app.R;
import com.my.ui.MainActivity;
import com.zw.zuji.AppTest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Exchange (cash-out) from the Me page: the form's checks in order, the request in cents, the
 * success dialog or the server's message, and a preset amount.
 */
public class ExchangeTest extends AppTest {
    /**
     * Listed in the order the form checks them; apply() returns the first error in this order.
     */
    private static final int[] FIELDS = {R.id.exchange_edit_value, R.id.exchange_edit_account, R.id.exchange_edit_name};

    @Test
    public void mePageOpensExchangeWhoseValidFormIsAppliedThenTheDialogClosesIt() throws Exception {
        agree();
        login();
        // 30 friends at 100 cents each gives 3000 cents, which is 30.00 yuan.
        invite(30);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(2);
        idle();
        // The entry is found by its text among all touchable views; each match is clicked.
        for (View v : main.getWindow().getDecorView().getTouchables())
            if (texts(v).contains("收益提现")) v.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ExchangeActivity.class.getName(), next.getComponent().getClassName());

        ExchangeActivity a = Robolectric.buildActivity(ExchangeActivity.class, next).setup().visible().get();
        assertTrue(texts(a.getWindow().getDecorView()).contains("最低提现金额为30.00元"));
        // The 30 friends gave 30 yuan: only an amount sent as 3000 cents passes the backend.
        assertNull(apply(a, "30", "13800000000", "张三"));
        // Progress 50 right after the tap shows the request is still running.
        assertEquals(50, ((CircularProgressButton) a.findViewById(R.id.exchange_button_apply)).getProgress());
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(texts(d.getWindow().getDecorView()).contains("申请成功"));
        d.findViewById(R.id.base_dialog_text_button).performClick();
        // The dialog's button must close the exchange screen.
        assertTrue(a.isFinishing());
    }

    @Test
    public void formChecksEachFieldInOrderAndShowsTheServersMessage() {
        // lf_config is written with commit before the activity is built, so the minimum of 5000
        // cents (50.00 yuan) is in place when the form reads it.
        App.getSharedPreferences().edit().putString("lf_config", "{\"exchange_min\":5000}").commit();
        login();
        ExchangeActivity a = Robolectric.buildActivity(ExchangeActivity.class).setup().visible().get();
        assertTrue(texts(a.getWindow().getDecorView()).contains("最低提现金额为50.00元"));
        assertEquals("提现金额（元）: 请输入提现金额", apply(a, "", "", ""));
        // Traced order: "49" is under 5000 cents; "50.5" counts as no amount; a 10-digit account
        // fails where an 11-digit phone or an email passes; only then is the name checked.
        assertEquals("提现金额（元）: 最低提现金额为50.00元", apply(a, "49", "", ""));
        assertEquals("提现金额（元）: 请输入提现金额", apply(a, "50.5", "", ""));
        assertEquals("支付宝账号（手机号或邮箱）: 请输入正确的账号（手机号或邮箱）", apply(a, "50", "", ""));
        assertEquals("支付宝账号（手机号或邮箱）: 请输入正确的账号（手机号或邮箱）", apply(a, "50", "1380000000", ""));
        assertEquals("真实姓名: 请输入真实姓名", apply(a, "50", "13800000000", ""));
        assertNull(apply(a, "50", "me@example.com", "张三"));
        CircularProgressButton button = a.findViewById(R.id.exchange_button_apply);
        assertEquals(50, button.getProgress());
        // The stub answers with a balance error: the toast shows it, progress returns to 0 and the
        // screen stays open.
        waitFor(() -> "余额不足".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, button.getProgress());
        assertFalse(a.isFinishing());
    }

    @Test
    public void presetAmountIsShownLockedAndSentInCents() {
        login();
        Intent i = new Intent(app, ExchangeActivity.class).putExtra("extra_value", 3000);
        ExchangeActivity a = Robolectric.buildActivity(ExchangeActivity.class, i).setup().visible().get();
        EditText value = a.findViewById(R.id.exchange_edit_value);
        // The extra is 3000 cents, shown as "30", and the field cannot take focus, so the amount
        // cannot be edited.
        assertEquals("30", value.getText().toString());
        assertFalse(value.isFocusable());
        ((EditText) a.findViewById(R.id.exchange_edit_account)).setText("me@example.com");
        ((EditText) a.findViewById(R.id.exchange_edit_name)).setText("张三");
        a.findViewById(R.id.exchange_button_apply).performClick();
        // 3000 cents reach the backend, which has no balance for them (30 would be under its minimum).
        waitFor(() -> "余额不足".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Fills the form, taps apply and returns the error marked on a field ("hint: error"), or null. */
    private static String apply(ExchangeActivity a, String... values) {
        for (int i = 0; i < FIELDS.length; i++) {
            EditText e = a.findViewById(FIELDS[i]);
            e.setText(values[i]);
            // Errors are cleared so that one left over from an earlier call is not read as this
            // call's result.
            e.setError(null);
        }
        a.findViewById(R.id.exchange_button_apply).performClick();
        for (int id : FIELDS) {
            EditText e = a.findViewById(id);
            // Returns "hint: error" for the first field that has an error.
            if (e.getError() != null) return e.getHint() + ": " + e.getError();
        }
        return null;
    }

    /** n other users bind to the test user's invite code at the backend, each giving it 100 cents. */
    private static void invite(int n) throws Exception {
        // Logs in as test-token, reads its invite code with that cookie, then logs in each friend
        // with its own token and binds it to the code.
        String code = new JSONObject(call("/friend?method=code", call("/user?method=login&token=test-token", null)))
                .getJSONObject("data").getString("code");
        for (int i = 0; i < n; i++) call("/friend?method=bind&code=" + code, call("/user?method=login&token=friend" + i, null));
    }

    /** The backend's answer; for a login, its session cookie. */
    private static String call(String path, String cookie) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18080" + path).openConnection();
        if (cookie != null) c.setRequestProperty("Cookie", cookie);
        String body = new String(c.getInputStream().readAllBytes(), "UTF-8");
        // For /user paths the answer is the Set-Cookie header up to its first ";", the name=value
        // pair alone; getHeaderField gives null if there is no cookie, and then split throws.
        return path.startsWith("/user") ? c.getHeaderField("Set-Cookie").split(";")[0] : body;
    }
}
