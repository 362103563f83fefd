package com.my.shop.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lf.controler.tools.GsonUtil;
import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.controler.tools.download.helper.NetLoader;
import com.lf.view.tools.activity.WebActivity;
import com.my.app.R;
import com.my.photo.Photo;
import com.my.photo.ui.PhotoDoSaveActivity;
import com.my.shop.address.Address;
import com.my.shop.address.AddressLoader;
import com.my.shop.address.AddressUpdateLoader;
import com.my.shop.order.Order;
import com.my.shop.order.OrderCommitLoader;
import com.zw.zuji.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import backend.BackendStub;

/**
 * The order's detail: loaded by its number, its status text and buttons, cancel, receipt, copy,
 * tracking, and the product panel of its type.
 */
public class OrderDetailTest extends AppTest {

    /** An order of two copies at the backend (of type 0 to the user's first address). */
    private Order printOrder(int type) {
        Address a = null;
        if (type == 0) {
            a = new Address();
            a.name = "张三";
            a.phone = a.province = a.city = a.area = a.detail_address = "1";
            AddressUpdateLoader.getInstance().add(a);
            LoadParam p = new LoadParam();
            waitFor(() -> AddressUpdateLoader.getInstance().getLoadingStatus() == NetLoader.EnumLoadingStatus.LoadSuccess);
            AddressLoader.getInstance().loadResource(p);
            waitFor(() -> !AddressLoader.getInstance().get(p).isEmpty());
            a = AddressLoader.getInstance().get(p).get(0);
        }
        Photo photo = new Photo("一寸照", 25, 35, "150~300kb", null);
        photo.finalUrl = "http://127.0.0.1:18080/file/1.jpg";
        OrderCommitLoader.getInstance().commitOrder(photo, a, "t", 2, type);
        waitFor(() -> OrderCommitLoader.getInstance().getOrder("t") != null);
        return OrderCommitLoader.getInstance().getOrder("t");
    }

    private Activity open(Intent intent) {
        return Robolectric.buildActivity(OrderDetailActivity.class, intent.setClass(app, OrderDetailActivity.class)).setup().visible().get();
    }

    private static String status(Activity a) {
        return ((TextView) a.findViewById(R.id.order_detail_text_order_status)).getText().toString();
    }

    /** The ids of the buttons shown, or null when the bar is hidden. */
    private static String buttons(Activity a) {
        ViewGroup bar = a.findViewById(R.id.order_detail_layout_buttons);
        if (!bar.isShown()) return null;
        String s = "";
        for (int i = 0; i < bar.getChildCount(); i++)
            if (bar.getChildAt(i).getVisibility() == View.VISIBLE) s += ((TextView) bar.getChildAt(i)).getText();
        return s;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> backendOrder(String sn) throws Exception {
        Field f = BackendStub.class.getDeclaredField("orders");
        f.setAccessible(true);
        for (Map<String, Object> o : (List<Map<String, Object>>) f.get(server)) if (sn.equals(o.get("order_sn"))) return o;
        return null;
    }

    @Test
    public void loadsTheOrderByItsNumberShowsItAndGoesToPay() {
        login();
        Order order = printOrder(0);
        Activity detail = open(new Intent().putExtra("order_sn", order.getOrder_sn()));
        waitFor(() -> status(detail).equals("等待买家付款"));
        List<String> texts = texts(detail.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains(order.getOrder_sn()) && texts.contains("29.0") && texts.contains("张三"));
        assertTrue(texts.toString(), texts.contains("一寸照") && texts.contains("25×35mm") && texts.contains("2"));
        assertEquals("取消订单去支付", buttons(detail));
        detail.findViewById(R.id.order_detail_button_go_to_pay).performClick();
        Intent pay = shadowOf(detail).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(order.getOrder_sn(), GsonUtil.getGson().fromJson(pay.getStringExtra("order"), Order.class).getOrder_sn());

        Activity linked = open(new Intent(Intent.ACTION_VIEW, Uri.parse("zuji://order?order_sn=" + order.getOrder_sn())));
        waitFor(() -> status(linked).equals("等待买家付款"));
        Activity payNow = open(new Intent().putExtra("data", GsonUtil.getGson().toJson(order)).putExtra("pay_now", true));
        assertEquals(PayActivity.class.getName(), shadowOf(payNow).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eachStatusShowsItsTextButtonsAndTracking() {
        String[][] cases = {{"0", "等待买家付款", "取消订单去支付"}, {"1", "买家已付款", "取消订单"}, {"2", "卖家已发货", "确认收货"},
                {"6", "已确认收货", ""}, {"4", "订单已取消", null}, {"3", "交易已完成", null}};
        for (String[] c : cases) {
            Activity a = open(new Intent().putExtra("data", "{\"order_sn\":\"9\",\"order_type\":0,\"status\":" + c[0]
                    + ",\"pay_time\":\"2024-01-02 10:00:00\",\"delivery_sn\":\"SF1\"}"));
            assertEquals(c[1], status(a));
            assertEquals(c[0], c[2], buttons(a));
            assertEquals("付款时间：2024-01-02 10:00:00", ((TextView) a.findViewById(R.id.payment_time)).getText().toString());
            ((View) a.findViewById(R.id.order_detail_text_order_status).getParent()).performClick();
            Intent track = shadowOf(a).getNextStartedActivity();
            if ("263".contains(c[0])) {
                assertEquals(WebActivity.class.getName(), track.getComponent().getClassName());
                assertTrue(track.getStringExtra("showUri").endsWith("num=SF1"));
            } else assertNull(track);
        }
    }

    @Test
    public void cancelAsksForAReasonThenCancelsAtTheBackend() throws Exception {
        login();
        Order order = printOrder(4);
        Activity detail = open(new Intent().putExtra("data", GsonUtil.getGson().toJson(order)));
        detail.findViewById(R.id.order_detail_button_cancel).performClick();
        View sheet = ShadowDialog.getLatestDialog().findViewById(R.id.reasons).getRootView();
        ListView reasons = sheet.findViewById(R.id.reasons);
        ViewGroup content = (ViewGroup) reasons.getParent();
        content.getChildAt(2).performClick();
        assertEquals("请选择取消原因", ShadowToast.getTextOfLatestToast());
        idle();
        assertEquals(0, backendOrder(order.getOrder_sn()).get("status"));

        reasons.performItemClick(reasons.getChildAt(2), 2, 2);
        content.getChildAt(2).performClick();
        waitFor(() -> status(detail).equals("订单已取消"));
        assertEquals("重复下单", backendOrder(order.getOrder_sn()).get("reason"));
        assertNull(buttons(detail));
        assertTrue(((TextView) detail.findViewById(R.id.modify_time)).getText().toString().startsWith("取消时间："));
    }

    @Test
    public void confirmingReceiptSetsStatus6AndCopyTakesTheNumber() throws Exception {
        login();
        Order order = printOrder(0);
        backendOrder(order.getOrder_sn()).put("status", 2);
        Activity detail = open(new Intent().putExtra("order_sn", order.getOrder_sn()));
        waitFor(() -> status(detail).equals("卖家已发货"));
        detail.findViewById(R.id.order_detail_button_confirm_receive).performClick();
        waitFor(() -> status(detail).equals("已确认收货"));
        assertTrue(((TextView) detail.findViewById(R.id.receive_time)).getText().toString().startsWith("收货时间："));
        assertEquals("one product panel", 1, ((ViewGroup) detail.findViewById(R.id.order_detail_layout_product)).getChildCount());

        ((ViewGroup) detail.findViewById(R.id.order_sn).getParent()).getChildAt(2).performClick();
        ClipboardManager cm = app.getSystemService(ClipboardManager.class);
        assertEquals(order.getOrder_sn(), cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("订单号已复制", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void productPanelsMoveOnOncePaid() {
        login();
        Order print = printOrder(0);
        Activity detail = open(new Intent().putExtra("data", GsonUtil.getGson().toJson(print)));
        app.sendBroadcast(new Intent(PayActivity.getAction()).setPackage(app.getPackageName()).putExtra("order_sn", "other"));
        idle();
        assertNull(shadowOf(detail).getNextStartedActivity());
        app.sendBroadcast(new Intent(PayActivity.getAction()).setPackage(app.getPackageName()).putExtra("order_sn", print.getOrder_sn()));
        idle();
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(PaySuccessActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(print.getOrder_sn(), next.getStringExtra("order_sn"));

        String e = "{\"order_sn\":\"8\",\"order_type\":4,\"status\":3,\"orderProduceList\":[{\"product_pic\":\"http://127.0.0.1:18080/file/2.jpg\",\"sp_data\":\"{}\"}]}";
        Activity done = open(new Intent().putExtra("data", e));
        View save = done.findViewById(R.id.order_button_save);
        assertTrue(save.isShown());
        save.performClick();
        next = shadowOf(done).getNextStartedActivity();
        assertEquals(PhotoDoSaveActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://127.0.0.1:18080/file/2.jpg", next.getStringExtra("url"));
        assertTrue(done.isFinishing());
        assertTrue(!open(new Intent().putExtra("data", e.replace("\"status\":3", "\"status\":0"))).findViewById(R.id.order_button_save).isShown());
    }
}
