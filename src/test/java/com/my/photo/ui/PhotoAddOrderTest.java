/*
 * Drives the photo order forms through Robolectric against the backend stub, checking what each
 * form shows, how its total is worked out, and what it hands on when committed. open() prepares
 * the app and opens a form for a fixed photo. commit() taps the commit button. committed() taps
 * it, then reads the Order passed to the detail screen. Because open() clears the queue of started
 * activities, the helpers that read that queue see only what the form itself starts.
 */
package com.my.photo.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lf.controler.tools.*;
import com.my.app.R;
import com.my.photo.Photo;
import com.my.shop.address.*;
import com.my.shop.order.Order;
import com.my.shop.ui.OrderDetailActivity;
import com.zw.zuji.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Locale;

/** The print and e-photo order forms, committed at the backend and handed on to pay. */
public class PhotoAddOrderTest extends AppTest {

    /**
     * The wait on "print_price" comes before any form is built, so the form reads a loaded config.
     * The photo goes in as JSON under "data", with finalUrl already pointing at the stub, so the
     * form can commit without uploading first.
     */
    private Activity open(Class<? extends Activity> c) {
        agree();
        waitFor(() -> Config.getConfig().has("print_price"));
        login();
        shadowOf(app).clearNextStartedActivities();
        Photo photo = new Photo("一寸照", 25, 35, "150~300kb", null);
        photo.finalUrl = "http://127.0.0.1:18080/file/1.jpg";
        return Robolectric.buildActivity(c, new Intent(app, c).putExtra("data", GsonUtil.getGson().toJson(photo))).setup().visible().get();
    }

    /** Taps 提交订单. */
    private static void commit(Activity form) {
        ((ViewGroup) form.findViewById(R.id.paeo_text_need_pay).getParent()).getChildAt(2).performClick();
    }

    /**
     * Returns the Order that the form sends on. The asserts also require that the detail screen is
     * asked to pay at once and that the form finishes itself.
     */
    private Order committed(Activity form) {
        commit(form);
        // A lambda can't assign a local variable, so a one-slot array carries the captured intent
        // out of the wait.
        Intent[] next = {null};
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(OrderDetailActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(next[0].getBooleanExtra("pay_now", false) && form.isFinishing());
        return GsonUtil.getGson().fromJson(next[0].getStringExtra("data"), Order.class);
    }

    @Test
    public void printOrderNeedsAnAddressThenOpensItsDetailToPay() {
        Activity form = open(PhotoAddPOrderActivity.class);
        String texts = texts(form.getWindow().getDecorView()).toString();
        // The whole text dump is the failure message, so a missing piece shows what was on screen.
        // With one copy and the ¥0.0 delivery, the total is the ¥24.0 unit price.
        assertTrue(texts, texts.contains("冲印订单") && texts.contains("一寸照, 25×35mm, 295×413px, ¥24.0") && texts.contains("¥0.0") && texts.contains("¥10.0"));
        // With no address yet, committing stays on the form and only shows the toast.
        commit(form);
        assertEquals("请填写地址", ShadowToast.getTextOfLatestToast());

        Address a = new Address();
        a.name = "张三";
        a.phone = a.province = a.city = a.area = a.detail_address = "1";
        // The address is added through the loader while the form is open. The wait shows that the
        // form picks it up without being rebuilt.
        AddressUpdateLoader.getInstance().add(a);
        waitFor(() -> texts(form.getWindow().getDecorView()).contains("张三"));
        form.findViewById(R.id.paeo_fragment_address).performClick();
        assertEquals(AddressListActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());

        Order order = committed(form);
        assertEquals(0, order.getOrder_type());
        assertEquals("张三", order.getAddress().name);
        // One copy with the default ¥0.0 delivery, so the amount paid equals the unit price.
        assertEquals(24.0, order.getPay_amount(), 0.001);
    }

    @Test
    public void totalIs24Plus5AnExtraCopyPlusTheDelivery() {
        Activity form = open(PhotoAddPOrderActivity.class);
        // The counter's children are used by index: 1 lowers the count, 2 shows it, 3 raises it.
        ViewGroup counter = (ViewGroup) form.findViewById(R.id.paeo_text_count).getParent();
        TextView total = form.findViewById(R.id.paeo_text_need_pay);
        counter.getChildAt(3).performClick();
        counter.getChildAt(3).performClick();
        form.findViewById(R.id.paoe_radio_shunfeng).performClick();
        // Idling the main looper for a second lets posted updates to the total run before it is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Two extra copies and the ¥10.0 delivery: 24 + 2 × 5 + 10 = 44.
        assertEquals("¥44.0", total.getText().toString());
        // Three taps from a count of 3 would reach 0, but the count stops at 1, as the next assert
        // shows.
        for (int i = 0; i < 3; i++) counter.getChildAt(1).performClick();
        form.findViewById(R.id.paoe_radio_putong).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("1", ((TextView) counter.getChildAt(2)).getText().toString());
        // Back to 1 copy with ¥0.0 delivery: 24 + 0 = 24.
        assertEquals("¥24.0", total.getText().toString());
    }

    @Test
    public void totalCountsOnWhereTheLocaleWritesADecimalComma() {
        Locale before = Locale.getDefault();
        // The default locale is swapped for the test and put back in the finally block, so later
        // tests keep the locale they expect.
        Locale.setDefault(Locale.GERMANY);
        try {
            Activity form = open(PhotoAddPOrderActivity.class);
            ((ViewGroup) form.findViewById(R.id.paeo_text_count).getParent()).getChildAt(3).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            form.findViewById(R.id.paoe_radio_shunfeng).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // One extra copy plus ¥10.0 delivery: 24 + 5 + 10 = 39. The expected text uses a
            // decimal point even under German defaults.
            assertEquals("¥39.0", ((TextView) form.findViewById(R.id.paeo_text_need_pay)).getText().toString());
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void ePhotoOrderShowsThePriceAndCommitsOfType4() {
        // Same helper, other form: the e-photo form shows one price and nothing more is added to
        // it.
        Activity form = open(PhotoAddEOrderActivity.class);
        assertTrue(texts(form.getWindow().getDecorView()).contains("电子照订单"));
        assertEquals("¥5.0", ((TextView) form.findViewById(R.id.paeo_text_price)).getText().toString());
        assertEquals("¥5.0", ((TextView) form.findViewById(R.id.paeo_text_need_pay)).getText().toString());
        Order order = committed(form);
        assertEquals(4, order.getOrder_type());
        assertEquals(5.0, order.getPay_amount(), 0.001);
    }
}
