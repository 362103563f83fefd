/*
 * Runs AddressListActivity after login(). Addresses are added by answering the form launch with a
 * fixture, and rows are then found by their text. One test follows the default mark through add,
 * set default, edit and delete. The other opens the list as a chooser and checks that the tapped
 * address comes back with its saved id. The row and isDefault helpers read only the RecyclerView
 * children that are currently attached.
 */
package com.my.shop.address;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.my.app.R;
import com.zw.zuji.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The address list: add, default mark, edit, delete, set default, and choosing one. */
public class AddressListTest extends AppTest {

    /**
     * Shared fixture, also used by AddressFragmentTest. Every address gets the same phone and
     * region, so only the name tells them apart. id and receive_status are left unset.
     */
    public static Address address(String name) {
        Address a = new Address();
        a.name = name;
        a.phone = "13800000000";
        a.province = "广东省";
        a.city = "深圳市";
        a.area = "南山区";
        a.detail_address = "科技园1号";
        return a;
    }

    private AddressListActivity open(boolean choose) {
        login();
        // choose is passed as EXTRA_NEED_RESULT, which the chooser test relies on to get a result
        // back. login() runs on every call.
        Intent i = new Intent(app, AddressListActivity.class).putExtra(AddressListActivity.EXTRA_NEED_RESULT, choose);
        return Robolectric.buildActivity(AddressListActivity.class, i).setup().visible().get();
    }

    /** Taps "add", and the form answers with the address of that name. */
    private void add(AddressListActivity a, String name) {
        // Clicks every touchable view whose texts include the add label. The first launch that
        // follows must be the form.
        for (View v : a.getWindow().getDecorView().getTouchables())
            if (texts(v).contains("新增收货地址")) v.performClick();
        Intent form = shadowOf(a).getNextStartedActivity();
        assertEquals(AddAddressActivity.class.getName(), form.getComponent().getClassName());
        shadowOf(a).receiveResult(form, Activity.RESULT_OK, new Intent().putExtra(AddAddressActivity.RESULT_ADDRESS, new Gson().toJson(address(name))));
        waitFor(() -> row(a, name) != null);
    }

    /** The list row showing name, or null. */
    private static View row(AddressListActivity a, String name) {
        // Only attached children are scanned, so a row scrolled out of view also reads as null.
        RecyclerView rv = ((AddressListFragment) a.getSupportFragmentManager().findFragmentById(R.id.address_list_layout_addresses)).getRecyclerView();
        for (int i = 0; i < rv.getChildCount(); i++)
            if (texts(rv.getChildAt(i)).contains(name)) return rv.getChildAt(i);
        return null;
    }

    private static boolean isDefault(AddressListActivity a, String name) {
        // Throws if the row is missing, so call it only after row has returned non-null for that
        // name.
        return ((RadioButton) row(a, name).findViewById(R.id.receive_status)).isChecked();
    }

    @Test
    public void addedAddressesAppearAndTheListFollowsSetDefaultEditAndDelete() {
        AddressListActivity a = open(false);
        add(a, "张三");
        add(a, "李四");
        assertTrue(texts(row(a, "张三")).contains("广东省深圳市南山区科技园1号"));
        assertEquals(((View) row(a, "张三").getParent()).getWidth(), row(a, "张三").getWidth());
        // The first address added becomes default without being marked; the second one does not.
        assertTrue(isDefault(a, "张三"));
        assertFalse(isDefault(a, "李四"));

        row(a, "李四").findViewById(R.id.address_text_default_address).performClick();
        waitFor(() -> isDefault(a, "李四"));
        assertFalse(isDefault(a, "张三"));

        row(a, "张三").findViewById(R.id.address_text_edit).performClick();
        Intent edit = shadowOf(a).getNextStartedActivity();
        AddAddressActivity form = Robolectric.buildActivity(AddAddressActivity.class, edit).setup().get();
        EditText name = form.findViewById(R.id.edit_name);
        assertEquals("张三", name.getText().toString());
        assertEquals("广东省深圳市南山区", ((TextView) form.findViewById(R.id.text_district)).getText().toString());
        name.setText("王五");
        form.onSaveAddress(null);
        // The form's result intent is passed back by hand as the answer to the edit launch.
        shadowOf(a).receiveResult(edit, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        waitFor(() -> row(a, "王五") != null && row(a, "张三") == null);
        // The renamed address is still not default, because the default mark moved to 李四 above.
        assertFalse(isDefault(a, "王五"));

        row(a, "王五").findViewById(R.id.address_text_delete).performClick();
        waitFor(() -> row(a, "王五") == null);
        assertTrue(row(a, "李四") != null);
    }

    @Test
    public void chooserReturnsTheTappedAddress() {
        // Adds through a non-choosing list first, so the chooser opened next has a saved address
        // to show.
        add(open(false), "张三");
        AddressListActivity a = open(true);
        waitFor(() -> row(a, "张三") != null);
        row(a, "张三").performClick();
        assertTrue(a.isFinishing());
        Address chosen = new Gson().fromJson(shadowOf(a).getResultIntent().getStringExtra(AddressListActivity.RESULT_ADDRESS), Address.class);
        assertEquals("张三", chosen.name);
        // A positive id shows that the chosen address came from the saved list rather than from
        // the unsaved fixture.
        assertTrue(chosen.id > 0);
    }
}
