package com.my.photo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lf.controler.tools.Config;
import androidx.fragment.app.FragmentActivity;

import com.lf.controler.tools.GsonUtil;
import com.my.app.R;
import com.my.photo.Photo;
import com.my.shop.address.Address;
import com.my.shop.address.AddressFragment;
import com.my.shop.address.AddressListActivity;
import com.my.shop.address.AddressUpdateLoader;
import com.my.shop.order.Order;
import com.my.shop.ui.OrderDetailActivity;
import com.zw.zuji.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/**
 * The two order forms: prints (address, copies, delivery, total) and the e-photo, each committed
 * at the backend and handed on to the order's detail to pay.
 */
public class PhotoAddOrderTest extends AppTest {

    private Activity open(Class<? extends Activity> c) {
        agree();
        waitFor(() -> Config.getConfig().has("print_price"));
        login();
        shadowOf(app).clearNextStartedActivities();
        Photo photo = new Photo("一寸照", 25, 35, "150~300kb", null);
        photo.finalUrl = "http://127.0.0.1:18080/file/1.jpg";
        return Robolectric.buildActivity(c, new Intent(app, c).putExtra("data", GsonUtil.getGson().toJson(photo))).setup().visible().get();
    }

    /** Taps 提交订单 in the bottom bar. */
    private static void commit(Activity form) {
        ((ViewGroup) form.findViewById(R.id.paeo_text_need_pay).getParent()).getChildAt(2).performClick();
    }

    private Order committed(Activity form) {
        commit(form);
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(form).getNextStartedActivity()) != null);
        assertEquals(OrderDetailActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(next[0].getBooleanExtra("pay_now", false) && form.isFinishing());
        return GsonUtil.getGson().fromJson(next[0].getStringExtra("data"), Order.class);
    }

    @Test
    public void printOrderNeedsAnAddressThenOpensItsDetailToPay() {
        Activity form = open(PhotoAddPOrderActivity.class);
        idle();
        List<String> texts = texts(form.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("一寸照") && texts.contains("25×35mm") && texts.contains("¥24.0") && texts.contains("¥10.0"));
        commit(form);
        assertEquals("请填写地址", ShadowToast.getTextOfLatestToast());

        Address a = new Address();
        a.name = "张三";
        a.phone = "13800000000";
        a.province = "北京市";
        a.city = "北京市";
        a.area = "海淀区";
        a.detail_address = "中关村大街1号";
        AddressUpdateLoader.getInstance().add(a);
        waitFor(() -> texts(form.getWindow().getDecorView()).contains("张三"));
        form.findViewById(R.id.paeo_fragment_address).performClick();
        Intent pick = shadowOf(form).getNextStartedActivity();
        assertTrue(pick.getBooleanExtra(AddressListActivity.EXTRA_NEED_RESULT, false));
        AddressFragment fragment = (AddressFragment) ((FragmentActivity) form).getSupportFragmentManager().findFragmentById(R.id.paeo_fragment_address);
        Address picked = fragment.getAddress();
        picked.name = "李四";
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra(AddressListActivity.RESULT_ADDRESS, GsonUtil.getGson().toJson(picked)));
        assertTrue(texts(form.getWindow().getDecorView()).contains("李四"));

        Order order = committed(form);
        assertEquals(0, order.getOrder_type());
        assertEquals("张三", order.getAddress().name);
        assertEquals(24.0, order.getPay_amount(), 0.001);
    }

    @Test
    public void totalIs24Plus5AnExtraCopyPlusTheDelivery() {
        Activity form = open(PhotoAddPOrderActivity.class);
        ViewGroup counter = (ViewGroup) form.findViewById(R.id.paeo_text_count).getParent();
        TextView total = form.findViewById(R.id.paeo_text_need_pay);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("¥24.0", total.getText().toString());
        counter.getChildAt(3).performClick();
        counter.getChildAt(3).performClick();
        form.findViewById(R.id.paoe_radio_shunfeng).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("¥44.0", total.getText().toString());
        for (int i = 0; i < 3; i++) counter.getChildAt(1).performClick();
        form.findViewById(R.id.paoe_radio_putong).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("1", ((TextView) counter.getChildAt(2)).getText().toString());
        assertEquals("¥24.0", total.getText().toString());
    }

    @Test
    public void ePhotoOrderShowsThePriceAndCommitsOfType4() {
        Activity form = open(PhotoAddEOrderActivity.class);
        assertEquals("¥5.0", ((TextView) form.findViewById(R.id.paeo_text_price)).getText().toString());
        assertEquals("¥5.0", ((TextView) form.findViewById(R.id.paeo_text_need_pay)).getText().toString());
        Order order = committed(form);
        assertEquals(4, order.getOrder_type());
        assertEquals(5.0, order.getPay_amount(), 0.001);
    }
}
