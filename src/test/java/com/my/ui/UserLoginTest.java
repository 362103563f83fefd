/*
 * Tests the login flow against the backend stub. MainActivity's gate sends a logged-out tap to
 * UserLoginActivityJG, which goes on to the target after login. A stopped stub must give a failure
 * toast and leave no user. A new MyApplication must try to log in and retry when a connectivity
 * broadcast arrives. After each successful login, RightsManager must hold the user's phone as its
 * current user id.
 */
package com.my.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.my.app.R;
import com.my.m.user.User;
import com.my.m.user.UserManager;
import com.my.shop.ui.OrderListActivity;
import com.zw.zuji.AppTest;
import com.zw.zuji.right.RightsManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import backend.BackendStub;

/** The login gate, one-tap login, what MyApplication does on a login, and auto-login. */
public class UserLoginTest extends AppTest {

    @Test
    public void gateSendsToOneTapLoginThenOnToTheTarget() {
        agree();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onMeOrders(null);
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(UserLoginActivityJG.class.getName(), login.getComponent().getClassName());

        UserLoginActivityJG screen = Robolectric.buildActivity(UserLoginActivityJG.class, login).setup().get();
        screen.findViewById(R.id.ui_login_button).performClick();
        // The login screen finishes itself after success; its next started activity is the target
        // that the gate put in its intent.
        waitFor(screen::isFinishing);
        assertEquals(OrderListActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        User user = UserManager.getInstance().getUser();
        assertEquals(user.getPhone(), RightsManager.getInstance().getCurUserId());

        // with a user the gate opens the screen itself; screens not listed always open
        main.onMeOrders(null);
        assertEquals(OrderListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Even logged out, the exchange entry opens directly, so it is not a gated screen.
        UserManager.getInstance().logout();
        main.onMeExchange(null);
        assertEquals(com.my.ui.m.ExchangeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void failedLoginSaysSoAndSetsNoUser() {
        agree();
        // With the stub stopped, the login request fails and the toast text must start with the
        // login-failure message.
        server.stop();
        UserLoginActivityJG screen = Robolectric.buildActivity(UserLoginActivityJG.class).setup().get();
        screen.findViewById(R.id.ui_login_button).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("登录失败"));
        // The screen stays open, no user is set and RightsManager keeps a null id.
        assertFalse(screen.isFinishing() || UserManager.getInstance().isLogin());
        assertNull(RightsManager.getInstance().getCurUserId());
    }

    @Test
    public void laterStartSkipsTheAgreementAndLogsInAgainOnceTheNetworkIsBack() throws Exception {
        agree();
        login();
        String phone = UserManager.getInstance().getUser().getPhone();
        server.stop();
        // Boxed Boolean so that null means no broadcast yet; the receiver stores the
        // "baseloader_status" extra sent with UserManager's login action.
        Boolean[] status = {null};
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                status[0] = intent.getBooleanExtra("baseloader_status", false);
            }
        }, new IntentFilter(UserManager.getInstance().getLoginAction()));

        // a new process: the agreement is kept, so start-up runs at once and tries to log in
        Field f = UserManager.class.getDeclaredField("mInstance");
        f.setAccessible(true);
        f.set(null, null);
        MyApplication later = new MyApplication();
        // callAttach gives the new application the existing base context, so its onCreate sees the
        // stored agreement and user.
        shadowOf(later).callAttach(app.getBaseContext());
        later.onCreate();
        waitFor(() -> status[0] != null);
        // With the stub still down, the retried login broadcasts false and leaves no user.
        assertFalse(status[0] || UserManager.getInstance().isLogin());

        // The stub restarts on the same port, 18080. The connectivity broadcast must trigger a new
        // login for the same phone, and RightsManager must get that phone again.
        server = BackendStub.start(18080);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> UserManager.getInstance().isLogin());
        assertEquals(phone, UserManager.getInstance().getUser().getPhone());
        assertEquals(phone, RightsManager.getInstance().getCurUserId());
    }
}
