package com.my.shop.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.lf.controler.tools.GsonUtil;
import com.lf.view.tools.Bean2View;
import com.my.app.R;
import com.my.photo.Photo;
import com.my.shop.order.Order;
import com.my.shop.order.OrderCommitLoader;
import com.my.shop.order.OrderTabFragment;
import com.my.shop.order.OrderUpdateLoader;
import com.zw.zuji.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

/** The order list: a tab per status, each the user's orders of it with label and button. */
public class OrderListTest extends AppTest {

    private Order order(String stamp) {
        Photo photo = new Photo("一寸照", 25, 35, "150~300kb", null);
        photo.finalUrl = "http://127.0.0.1:18080/file/1.jpg";
        OrderCommitLoader.getInstance().commitOrder(photo, null, stamp, 1, 4);
        waitFor(() -> OrderCommitLoader.getInstance().getOrder(stamp) != null);
        return OrderCommitLoader.getInstance().getOrder(stamp);
    }

    @Test
    public void tabsListTheOrdersOfTheirStatusAndATapOpensTheDetail() {
        login();
        Order unpaid = order("a"), canceled = order("b");
        OrderUpdateLoader.getInstance().refund(canceled, "不想要了");
        waitFor(() -> OrderUpdateLoader.getInstance().getOrder(canceled.getOrder_sn()) != null);
        Activity list = Robolectric.buildActivity(OrderListActivity.class).setup().visible().get();
        OrderTabFragment tabs = (OrderTabFragment) ((FragmentActivity) list).getSupportFragmentManager().findFragmentById(R.id.sp_order_tab);
        assertEquals("[全部, 待支付, 待发货, 待收货, 交易完成]", texts(tabs.getTabLayout()).toString());
        waitFor(() -> texts(tabs.getFragment(0).getView()).contains(canceled.getOrder_sn()));
        List<String> all = texts(tabs.getFragment(0).getView());
        assertTrue(all.toString(), all.contains(unpaid.getOrder_sn()) && all.contains("待支付") && all.contains("去支付") && all.contains("已取消"));
        assertFalse(all.contains("物流单号"));

        tabs.getViewPager().setCurrentItem(1);
        waitFor(() -> texts(tabs.getFragment(1).getView()).contains(unpaid.getOrder_sn()));
        assertFalse(texts(tabs.getFragment(1).getView()).contains(canceled.getOrder_sn()));
        ((ViewGroup) tabs.getFragment(1).getView().findViewById(R.id.simple_fenye_list)).getChildAt(0).performClick();
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(unpaid.getOrder_sn(), GsonUtil.getGson().fromJson(detail.getStringExtra("data"), Order.class).getOrder_sn());
    }

    @Test
    public void eachStatusHasItsLabelAndButton() {
        String[][] cases = {{"0", "待支付", "去支付"}, {"1", "待发货", "查看详情"}, {"2", "已发货", "确认收货"}, {"6", "已收货", ""},
                {"4", "已取消", null}, {"3", "交易完成", null}};
        View row = View.inflate(app, R.layout.shop_item_order, null);
        for (String[] c : cases) {
            ((Bean2View.CustomView) row.findViewById(R.id.status)).show(Integer.valueOf(c[0]));
            ViewGroup bar = row.findViewById(R.id.status_1);
            ((Bean2View.CustomView) bar).show(Integer.valueOf(c[0]));
            assertEquals(c[1], ((TextView) row.findViewById(R.id.status)).getText().toString());
            String shown = "";
            for (int i = 0; i < bar.getChildCount(); i++)
                if (bar.getChildAt(i).getVisibility() == View.VISIBLE) shown += ((TextView) bar.getChildAt(i)).getText();
            assertEquals(c[0], c[2], bar.getVisibility() == View.VISIBLE ? shown : null);
        }
    }
}
