/*
 * Checks OrderListActivity and its OrderTabFragment. Two orders are made at the backend and one of
 * them is then refunded. Each tab page is read as text to see which orders it lists and with which
 * label and button. Tapping a row on the unpaid tab must start OrderDetailActivity with that order
 * as JSON.
 */
package com.my.shop.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.lf.controler.tools.GsonUtil;
import com.my.app.R;
import com.my.photo.Photo;
import com.my.shop.order.*;
import com.zw.zuji.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The order list: a tab per status, each the user's orders of it with label and button. */
public class OrderListTest extends AppTest {

    /**
     * Needs login() first. stamp is the key for the committed order, so two orders in one test
     * stay apart.
     */
    private Order order(String stamp) {
        Photo photo = new Photo("一寸照", 25, 35, "150~300kb", null);
        photo.finalUrl = "http://127.0.0.1:18080/file/1.jpg";
        OrderCommitLoader.getInstance().commitOrder(photo, null, stamp, 1, 4);
        waitFor(() -> OrderCommitLoader.getInstance().getOrder(stamp) != null);
        return OrderCommitLoader.getInstance().getOrder(stamp);
    }

    private static String texts(OrderTabFragment tabs, int page) {
        // Joins one page's texts into a single list string for contains checks.
        return texts(tabs.getFragment(page).getView()).toString();
    }

    @Test
    public void tabsListTheOrdersOfTheirStatusAndATapOpensTheDetail() {
        login();
        Order unpaid = order("a"), canceled = order("b");
        // Refunding the second order makes it the canceled order, which the all tab labels 已取消.
        OrderUpdateLoader.getInstance().refund(canceled, "不想要了");
        waitFor(() -> OrderUpdateLoader.getInstance().getOrder(canceled.getOrder_sn()) != null);
        FragmentActivity list = Robolectric.buildActivity(OrderListActivity.class).setup().visible().get();
        OrderTabFragment tabs = (OrderTabFragment) list.getSupportFragmentManager().findFragmentById(R.id.sp_order_tab);
        assertEquals("[全部, 待支付, 待发货, 待收货, 交易完成]", texts(tabs.getTabLayout()).toString());
        waitFor(() -> texts(tabs, 0).contains(canceled.getOrder_sn()));
        String all = texts(tabs, 0);
        assertTrue(all, all.contains(unpaid.getOrder_sn() + ", 待支付") && all.contains("去支付") && all.contains(canceled.getOrder_sn() + ", 已取消"));
        // The all tab shows no tracking number label for either order.
        assertFalse(all.contains("物流单号"));

        // Page 1 is the unpaid tab. It lists the unpaid order and leaves out the canceled one.
        tabs.getViewPager().setCurrentItem(1);
        waitFor(() -> texts(tabs, 1).contains(unpaid.getOrder_sn()));
        assertFalse(texts(tabs, 1).contains(canceled.getOrder_sn()));
        ((ViewGroup) tabs.getFragment(1).getView().findViewById(R.id.simple_fenye_list)).getChildAt(0).performClick();
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(unpaid.getOrder_sn(), GsonUtil.getGson().fromJson(detail.getStringExtra("data"), Order.class).getOrder_sn());
    }
}
