/*
 * Drives the Me page, which is page 2 of the TabFragment in MainActivity, and checks what it shows
 * and which activity each of its entries starts. Helpers bring the page on screen through the view
 * pager, click views by their visible text and read the Glide tag of an image view. Each test
 * first sets up app state with agree() and login(). Each tap is then checked through Robolectric's
 * queue of started activities. getNextStartedActivity removes the intent it returns, so each tap
 * needs exactly one read.
 */
package com.my.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.lf.tools.comm.MsgBean;
import com.lf.tools.comm.MyMsgHandler;
import com.my.app.R;
import com.my.m.im.ImManager;
import com.my.m.user.User;
import com.my.m.user.UserManager;
import com.my.m.userfriend.UserFriendCodeLoader;
import com.my.shop.address.AddAddressActivity;
import com.my.shop.address.AddressListActivity;
import com.my.shop.address.AddressListTest;
import com.my.shop.ui.OrderListActivity;
import com.my.ui.m.CollectionListActivity;
import com.my.ui.m.ExchangeActivity;
import com.tencent.imsdk.TIMStandIn;
import com.zw.zuji.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** The Me page and the screens it opens: settings (logout, market) and the account (heads). */
public class MePageTest extends AppTest {

    /** The Me page of a main screen, shown. */
    private static View mePage(MainActivity main) {
        // The TabFragment is expected as the fragment in android.R.id.content; anything else there
        // makes this cast throw.
        TabFragment tab = (TabFragment) main.getSupportFragmentManager().findFragmentById(android.R.id.content);
        tab.getViewPager().setCurrentItem(2);
        idle();
        // idle() runs between the page switch and getView() so the pager can create the fragment's
        // view first; a page that is not attached gives null here, as the off-screen test relies
        // on.
        return tab.getFragment(2).getView();
    }

    private static void click(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Only the first matching view is clicked; with no match, get(0) throws
        // IndexOutOfBoundsException and fails the test at that step.
        found.get(0).performClick();
    }

    /** What Glide was asked to show in the view. */
    private static String glideModel(View v) {
        // String.valueOf turns a missing tag into the text "null" instead of throwing, so callers
        // can still run contains on the result.
        return String.valueOf(v.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag));
    }

    @Test
    public void mePageShowsTheUserAndOpensItsScreens() {
        agree();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        View me = mePage(main);
        // Before login the page must show the logged-out label and the invite entry.
        assertTrue(texts(me).contains("未登录"));
        assertTrue(texts(me).contains("邀请好友"));
        login();
        User user = UserManager.getInstance().getUser();
        // The same view, not a rebuilt one, must show the name and icon after login, so the page
        // has to react to the login by itself.
        assertTrue(texts(me).contains(user.name));
        assertTrue(glideModel(me.findViewById(R.id.icon_url)).contains(user.icon_url));

        ((Toolbar) me.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.base, 0);
        // performIdentifierAction runs the toolbar's R.id.base item without a visible menu view,
        // and settings must open.
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        me.findViewById(R.id.me_layout_head).performClick();
        assertEquals(UserAccountActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // entries and screens are parallel arrays, where the text at index i must start
        // screens[i]. Add to both together. The loop runs logged in; logged out, at least the
        // address entry opens login instead (see the address test).
        String[] entries = {"我的订单", "收货地址", "我的收藏", "收益提现"};
        Class<?>[] screens = {OrderListActivity.class, AddressListActivity.class, CollectionListActivity.class, ExchangeActivity.class};
        for (int i = 0; i < entries.length; i++) {
            click(me, entries[i]);
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void loginWhileTheMePageIsOffScreenShowsWhenItComesBack() {
        agree();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        mePage(main);
        TabFragment tab = (TabFragment) main.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // Jumping to page 0 without animation and then idling drops the Me page's view, which the
        // next line asserts; the login below must then show once the page is rebuilt.
        tab.getViewPager().setCurrentItem(0, false);
        idle();
        assertNull(tab.getFragment(2).getView());
        login();
        // Waits until the friend-code loader started by the login has a code before the page is
        // rebuilt and its name is checked.
        waitFor(() -> UserFriendCodeLoader.getInstance().getCode() != null);
        assertTrue(texts(mePage(main)).contains(UserManager.getInstance().getUser().name));
    }

    @Test
    public void addressesAskALoggedOutUserToLogInThenOpenWithTheirTitlesAndSave() {
        agree();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        click(mePage(main), "收货地址");
        Intent login = shadowOf(main).getNextStartedActivity();
        // Logged out, the address entry starts the one-tap login screen instead of the address
        // list.
        assertEquals(UserLoginActivityJG.class.getName(), login.getComponent().getClassName());
        // The login screen is built from the gate's own intent, so after a successful login it
        // starts the address list itself, as the next started activity of the screen shows.
        UserLoginActivityJG screen = Robolectric.buildActivity(UserLoginActivityJG.class, login).setup().get();
        screen.findViewById(R.id.ui_login_button).performClick();
        waitFor(screen::isFinishing);
        AddressListActivity list = Robolectric.buildActivity(AddressListActivity.class, shadowOf(screen).getNextStartedActivity()).setup().visible().get();
        assertEquals("收货地址", list.getSupportActionBar().getTitle());
        click(list.getWindow().getDecorView(), "新增收货地址");
        Intent form = shadowOf(list).getNextStartedActivity();
        assertEquals("新增收货地址", Robolectric.buildActivity(AddAddressActivity.class, form).setup().get().getSupportActionBar().getTitle());
        // receiveResult acts as if AddAddressActivity returned RESULT_OK with the address as JSON
        // under RESULT_ADDRESS; the list must then show the new name.
        shadowOf(list).receiveResult(form, Activity.RESULT_OK, new Intent().putExtra(AddAddressActivity.RESULT_ADDRESS, new Gson().toJson(AddressListTest.address("张三"))));
        waitFor(() -> texts(list.getWindow().getDecorView()).contains("张三"));
    }

    @Test
    public void logoutEndsImAndHeldMessagesAndMePageShowsLoggedOut() {
        agree();
        login();
        ImManager.getInstance().login();
        // A system message sent while logged into IM must not reach a handler after logout.
        TIMStandIn.getInstance().receiveMessage("system", "{\"do_what\":\"t7\"}");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Clears intents queued during setup so that the next read at 222 returns the one started
        // by logout.
        shadowOf(settings).clearNextStartedActivities();
        settings.findViewById(R.id.ui_settings_logout).performClick();
        idle();
        assertFalse(UserManager.getInstance().isLogin());
        assertNull(TIMStandIn.getInstance().getLoginUser());
        boolean[] got = {false};
        // The handler is registered only after logout; got stays false only if logout dropped the
        // earlier message instead of handing it over.
        MyMsgHandler.getInstance().register("t7", (MsgBean m) -> got[0] = true);
        assertFalse(got[0]);

        // Logout must start MainActivity again, and that new main screen must show the logged-out
        // Me page.
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().visible().get();
        assertTrue(texts(mePage(main)).contains("未登录"));
    }

    @Test
    public void rateOpensTheMarketOrSaysThereIsNone() {
        // With checkActivities(true), starting an intent that no activity handles throws, so the
        // first tap takes the no-market path and shows the toast.
        shadowOf(app).checkActivities(true);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.ui_settings_rate).performClick();
        assertEquals("没有找到应用市场", ShadowToast.getTextOfLatestToast());

        ComponentName market = new ComponentName("com.market", "com.market.Details");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("market");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(market);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(market, filter);
        settings.findViewById(R.id.ui_settings_rate).performClick();
        // The started URI must carry the app's own package name as the id.
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(settings).getNextStartedActivity().getDataString());
    }

    @Test
    public void accountSavesTheOneChosenHeadAndMePageShowsIt() {
        agree();
        login();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        View me = mePage(main);
        UserAccountActivity account = Robolectric.buildActivity(UserAccountActivity.class).setup().visible().get();
        UserHeadPickFragment heads = (UserHeadPickFragment) account.getSupportFragmentManager().findFragmentById(R.id.ui_account_heads);
        // The eight heads load after setup. getChildAt below assumes all eight are laid out as
        // children, in a grid of four columns.
        waitFor(() -> heads.getItemCounts() == 8);
        RecyclerView list = heads.getRecyclerView();
        assertEquals(4, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());

        // one head at a time: picking another clears the first
        idle();
        // Picking index 2 and then index 5 tests single choice: afterwards only 5 may be selected.
        list.getChildAt(2).performClick();
        list.getChildAt(5).performClick();
        idle();
        for (int i = 0; i < 8; i++) {
            // Both the item's isSelected flag and the visibility of the row's checkbox must be
            // true for index 5 alone.
            assertEquals(i == 5, heads.getItem(i).isSelected);
            assertEquals(i == 5, list.getChildAt(i).findViewById(R.id.user_head_pick_checkbox).isShown());
        }
        assertTrue(((CheckBox) list.getChildAt(5).findViewById(R.id.user_head_pick_checkbox)).isChecked());

        String chosen = heads.getItem(5).icon_url;
        account.findViewById(R.id.ui_account_save).performClick();
        // Saving must change the stored user's icon_url; both the account screen and the Me page
        // built before the save must then load the new head without being rebuilt.
        waitFor(() -> chosen.equals(UserManager.getInstance().getUser().icon_url));
        assertTrue(glideModel(account.findViewById(R.id.icon_url)).contains(chosen));
        assertTrue(glideModel(me.findViewById(R.id.icon_url)).contains(chosen));
    }
}
