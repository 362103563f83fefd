/*
 * Exercises AddAddressActivity under Robolectric. Fields are filled through set, and the region
 * comes only from the picker result that pickRegion feeds back. onSaveAddress(null) either marks
 * the first failing field or finishes with RESULT_OK and the Address as JSON under RESULT_ADDRESS.
 * Each test builds a fresh form after login() and stores it in form, which the helpers read.
 */
package com.my.shop.address;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.my.app.R;
import com.my.ui.address.AddressPickerActivity;
import com.zw.zuji.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The address form: its checks in screen order, the region from the picker, the returned address. */
public class AddAddressTest extends AppTest {

    /**
     * The screen under test. Each test must set it before any helper runs, because error, set and
     * pickRegion all read it.
     */
    private AddAddressActivity form;

    /**
     * Returns the field's error text, or null when the field shows none, so assertNull can check
     * that validation never reached that field.
     */
    private String error(int id) {
        CharSequence e = ((EditText) form.findViewById(id)).getError();
        return e == null ? null : e.toString();
    }

    private void set(int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    /** Opens the picker from the region row and answers it with a region. */
    private void pickRegion() {
        form.findViewById(R.id.text_district).performClick();
        Intent picker = shadowOf(form).getNextStartedActivity();
        assertEquals(AddressPickerActivity.class.getName(), picker.getComponent().getClassName());
        // The picker's result carries the three region parts as separate extras. The form shows
        // them joined, for example 广东省 + 深圳市 + 南山区 becomes 广东省深圳市南山区.
        shadowOf(form).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("province", "广东省").putExtra("city", "深圳市").putExtra("district", "南山区"));
    }

    @Test
    public void savesTheAddressWithThePickedRegion() {
        login();
        form = Robolectric.buildActivity(AddAddressActivity.class).setup().get();
        set(R.id.edit_name, "张三");
        set(R.id.edit_phone, "13800000000");
        pickRegion();
        assertEquals("广东省深圳市南山区", ((TextView) form.findViewById(R.id.text_district)).getText().toString());
        set(R.id.edit_detail_address, "科技园1号");
        form.onSaveAddress(null);

        assertTrue(form.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        Address a = new Gson().fromJson(shadowOf(form).getResultIntent().getStringExtra(AddAddressActivity.RESULT_ADDRESS), Address.class);
        // Joining all six fields checks every one of them in a single assertion. The expected
        // string is the fixture values in this field order.
        assertEquals("张三13800000000广东省深圳市南山区科技园1号", a.name + a.phone + a.province + a.city + a.area + a.detail_address);
        assertEquals("广东省深圳市南山区科技园1号", a.getAbsolute_address());

        // edited again: the full address it held follows the new detail
        form = Robolectric.buildActivity(AddAddressActivity.class, new Intent().putExtra("data", new Gson().toJson(a))).setup().get();
        set(R.id.edit_detail_address, "科技园2号");
        form.onSaveAddress(null);
        a = new Gson().fromJson(shadowOf(form).getResultIntent().getStringExtra(AddAddressActivity.RESULT_ADDRESS), Address.class);
        assertEquals("广东省深圳市南山区科技园2号", a.getAbsolute_address());
    }

    @Test
    public void checksNamePhoneRegionAndDetailInOrder() {
        login();
        form = Robolectric.buildActivity(AddAddressActivity.class).setup().visible().get();
        set(R.id.edit_detail_address, "科技园1号");
        // Only the detail is filled, so the name check fails first and the phone field gets no
        // error. This shows that checking stops at the first failure.
        form.onSaveAddress(null);
        assertEquals("请填写收货人姓名", error(R.id.edit_name));
        assertNull(error(R.id.edit_phone));

        set(R.id.edit_name, "张三");
        form.onSaveAddress(null);
        assertEquals("请填写手机号码", error(R.id.edit_phone));
        set(R.id.edit_phone, "1380000000");
        form.onSaveAddress(null);
        assertEquals("请输入11位手机号码", error(R.id.edit_phone));

        set(R.id.edit_phone, "13800000000");
        set(R.id.edit_detail_address, "");
        // Name and phone now pass, but no region has been picked. The region message is expected
        // as window text rather than as a field error. The detail field, cleared here, is not
        // flagged yet, which shows that region is checked before detail.
        form.onSaveAddress(null);
        idle();
        assertTrue(texts(form.getWindow().getDecorView()).contains("请选择所在地区"));
        assertNull(error(R.id.edit_detail_address));

        pickRegion();
        form.onSaveAddress(null);
        assertEquals("请填写详细地址", error(R.id.edit_detail_address));
        assertFalse(form.isFinishing());
    }
}
