/*
 * Drives OrderDetailActivity under Robolectric. Orders are either made at the backend through
 * OrderCommitLoader or given directly as JSON in the data extra. Assertions read the status text,
 * the button bar through buttons, launched intents, dialogs and toasts. atBackend reaches into the
 * server's BackendStub to read or change the first stored order. Tests that open several detail
 * screens check that a screen does not react to loads and payment broadcasts meant for a different
 * order_sn.
 */
package com.my.shop.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.net.Uri;
import android.view.*;
import android.widget.*;

import com.lf.controler.tools.GsonUtil;
import com.lf.view.tools.activity.WebActivity;
import com.my.app.R;
import com.my.photo.Photo;
import com.my.photo.ui.PhotoDoSaveActivity;
import com.my.shop.order.*;
import com.zw.zuji.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.*;

import java.lang.reflect.Field;
import java.util.*;

import backend.BackendStub;

/** The order's detail: status text and buttons, pay, cancel, receipt, copy, tracking, panels. */
public class OrderDetailTest extends AppTest {

    /** An e-photo order, made at the backend. */
    private Order order() {
        // Logs in first. The order is then looked up by the same stamp t it was committed with.
        login();
        Photo photo = new Photo("一寸照", 25, 35, "150~300kb", null);
        photo.finalUrl = "http://127.0.0.1:18080/file/1.jpg";
        OrderCommitLoader.getInstance().commitOrder(photo, null, "t", 1, 4);
        waitFor(() -> OrderCommitLoader.getInstance().getOrder("t") != null);
        return OrderCommitLoader.getInstance().getOrder("t");
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> atBackend() throws Exception {
        // orders is a private field, so it is read by reflection. get(0) is the first stored order
        // and throws if there is none. The map itself is returned, so put changes what the backend
        // holds afterwards.
        Field f = BackendStub.class.getDeclaredField("orders");
        f.setAccessible(true);
        return ((List<Map<String, Object>>) f.get(server)).get(0);
    }

    private Activity open(Intent intent) {
        // setClass keeps the caller's action, data and extras while pointing the intent at the
        // detail screen.
        return Robolectric.buildActivity(OrderDetailActivity.class, intent.setClass(app, OrderDetailActivity.class)).setup().visible().get();
    }

    private Activity open(String json) {
        return open(new Intent().putExtra("data", json));
    }

    private static String status(Activity a) {
        return ((TextView) a.findViewById(R.id.order_detail_text_order_status)).getText().toString();
    }

    /** The texts of the buttons shown, or null when the bar is hidden. */
    private static String buttons(Activity a) {
        ViewGroup bar = a.findViewById(R.id.order_detail_layout_buttons);
        // Returns null for a hidden bar and an empty string for a shown bar with no buttons. The
        // status cases rely on this difference.
        return bar.isShown() ? String.join("", texts(bar)) : null;
    }

    @Test
    public void loadsTheOrderByItsLinkToPayCopyAndConfirmReceipt() throws Exception {
        Order order = order();
        Activity detail = open(new Intent(Intent.ACTION_VIEW, Uri.parse("zuji://order?order_sn=" + order.getOrder_sn())));
        waitFor(() -> status(detail).equals("等待买家付款"));
        String texts = texts(detail.getWindow().getDecorView()).toString();
        // texts joins its items as a list string, so the sn followed by ", 复制, 实付金额, 5.0" checks
        // that the copy control, the label and the amount come right after it, in that order.
        assertTrue(texts, texts.contains("订单详情") && texts.contains("25×35mm") && texts.contains(order.getOrder_sn() + ", 复制, 实付金额, 5.0"));
        assertEquals("取消订单去支付", buttons(detail));
        detail.findViewById(R.id.order_detail_button_go_to_pay).performClick();
        Intent pay = shadowOf(detail).getNextStartedActivity();
        assertEquals(order.getOrder_sn(), GsonUtil.getGson().fromJson(pay.getStringExtra("order"), Order.class).getOrder_sn());
        ((ViewGroup) detail.findViewById(R.id.order_sn).getParent()).getChildAt(2).performClick();
        assertEquals(order.getOrder_sn(), app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());

        // Both the backend and the JSON given to the second screen are moved to status 2. The
        // replace only works if Gson wrote "status":0 exactly.
        atBackend().put("status", 2);
        Activity shipped = open(GsonUtil.getGson().toJson(order).replace("\"status\":0", "\"status\":2"));
        shipped.findViewById(R.id.order_detail_button_confirm_receive).performClick();
        waitFor(() -> status(shipped).equals("已确认收货"));
        assertTrue(((TextView) shipped.findViewById(R.id.receive_time)).getText().toString().startsWith("收货时间："));
        assertEquals("one product panel", 1, ((ViewGroup) shipped.findViewById(R.id.order_detail_layout_product)).getChildCount());
    }

    @Test
    public void eachStatusShowsItsTextButtonsAndTracking() {
        // Each row holds a status code, the expected status text and the expected buttons. null
        // means the bar is hidden; an empty string means the bar is shown but empty.
        String[][] cases = {{"0", "等待买家付款", "取消订单去支付"}, {"1", "买家已付款", "取消订单"}, {"2", "卖家已发货", "确认收货"},
                {"6", "已确认收货", ""}, {"4", "订单已取消", null}, {"3", "交易已完成", null}};
        for (String[] c : cases) {
            Activity a = open("{\"status\":" + c[0] + ",\"pay_time\":\"2024-01-02\",\"delivery_sn\":\"SF1\",\"address\":{\"name\":\"张三\",\"absolute_address\":\"北京\"},"
                    + "\"orderProduceList\":[{\"product_name\":\"一寸照\",\"sp_data\":\"{\\\"printing_size\\\":\\\"25×35mm\\\"}\"}]}");
            assertEquals(c[1], status(a));
            assertEquals(c[0], c[2], buttons(a));
            String texts = texts(a.getWindow().getDecorView()).toString();
            assertTrue(texts, texts.contains("张三, 北京, 一寸照, 冲印尺寸, 25×35mm"));
            assertEquals("付款时间：2024-01-02", ((TextView) a.findViewById(R.id.payment_time)).getText().toString());
            ((View) a.findViewById(R.id.delivery_sn).getParent()).performClick();
            Intent track = shadowOf(a).getNextStartedActivity();
            // Statuses 2, 6 and 3 open tracking in WebActivity, with the delivery number at the
            // end of the link. Statuses 0, 1 and 4 start nothing.
            if ("263".contains(c[0])) {
                assertEquals(WebActivity.class.getName(), track.getComponent().getClassName());
                assertTrue(track.getStringExtra("showUri").endsWith("num=SF1"));
            } else assertNull(track);
        }
    }

    @Test
    public void anotherOrdersDetailLeavesTheShownOrderAsItIs() {
        String loaded = order().getOrder_sn();
        Activity a = open("{\"order_sn\":\"other\",\"status\":1}");
        HashMap<String, String> p = new HashMap<>();
        p.put("order_sn", loaded);
        // Refreshing the loader for the order made above must not overwrite the screen that is
        // showing order other.
        OrderDetailLoader.getInstance().refresh(p);
        waitFor(() -> OrderDetailLoader.getInstance().getData(loaded) != null);
        idle();
        assertEquals("买家已付款", status(a));
    }

    @Test
    public void cancelAsksForAReasonThenCancelsAtTheBackend() throws Exception {
        Activity detail = open(GsonUtil.getGson().toJson(order()));
        detail.findViewById(R.id.order_detail_button_cancel).performClick();
        ListView reasons = ShadowDialog.getLatestDialog().findViewById(R.id.reasons);
        // The confirm control is the third child of the reason list's parent.
        View ok = ((ViewGroup) reasons.getParent()).getChildAt(2);
        ok.performClick();
        assertEquals("请选择取消原因", ShadowToast.getTextOfLatestToast());
        idle();
        // With no reason picked, confirming only shows the toast, and the backend order stays at
        // status 0.
        assertEquals(0, atBackend().get("status"));

        // Picking position 2 stores its text, 重复下单, as the backend reason.
        reasons.performItemClick(reasons.getChildAt(2), 2, 2);
        ok.performClick();
        waitFor(() -> status(detail).equals("订单已取消"));
        assertEquals("重复下单", atBackend().get("reason"));
        assertNull(buttons(detail));
        assertTrue(((TextView) detail.findViewById(R.id.modify_time)).getText().toString().startsWith("取消时间："));
    }

    @Test
    public void productPanelsMoveOnOncePaid() {
        String e = "{\"order_sn\":\"8\",\"order_type\":4,\"orderProduceList\":[{\"product_pic\":\"http://x/2.jpg\",\"sp_data\":\"{}\"}]}";
        // Screens for orders 7 and 8 are open at the same time. The three broadcasts test which
        // screen answers which order_sn.
        open("{\"order_sn\":\"7\"}");
        Activity photo = open(e);
        assertFalse(photo.findViewById(R.id.order_button_save).isShown());
        for (String sn : new String[]{"other", "7", "8"})
            app.sendBroadcast(new Intent(PayActivity.getAction()).setPackage(app.getPackageName()).putExtra("order_sn", sn));
        idle();
        // Launches are read in start order: first the photo order's save screen, then the success
        // screen for order 7. The sn other starts nothing.
        Intent save = shadowOf(app).getNextStartedActivity(), success = shadowOf(app).getNextStartedActivity();
        assertEquals(PaySuccessActivity.class.getName(), success.getComponent().getClassName());
        assertEquals("7", success.getStringExtra("order_sn"));
        assertEquals(PhotoDoSaveActivity.class.getName(), save.getComponent().getClassName());
        assertTrue("http://x/2.jpg".equals(save.getStringExtra("url")) && photo.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());

        // Opened already paid at status 3, the photo order shows its save button, which opens the
        // save screen directly.
        Activity paid = open(e.replace("4,", "4,\"status\":3,"));
        paid.findViewById(R.id.order_button_save).performClick();
        assertEquals(PhotoDoSaveActivity.class.getName(), shadowOf(paid).getNextStartedActivity().getComponent().getClassName());
    }
}
