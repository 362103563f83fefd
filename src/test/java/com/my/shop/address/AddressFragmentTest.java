/*
 * Checks the address part of PhotoAddPOrderActivity, the AddressFragment found by id in its
 * layout, along with AddressLoader.getDefaultAddress. One test follows the empty case through the
 * chooser and form launches, passing each result back by hand with receiveResult. The other
 * creates two addresses through AddressUpdateLoader, marks the second one default and expects the
 * fragment to load it. Both tests call login() first and poll with waitFor until a loader reports
 * its status or the fragment holds an address.
 */
package com.my.shop.address;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.gson.Gson;
import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.controler.tools.download.helper.NetLoader;
import com.my.app.R;
import com.my.photo.ui.PhotoAddPOrderActivity;
import com.zw.zuji.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

/** The address part of the print order form, and AddressLoader.getDefaultAddress. */
public class AddressFragmentTest extends AppTest {

    private PhotoAddPOrderActivity orderForm() {
        // The data extra is a minimal Photo as JSON. The order screen is built visible so that the
        // fragment's view can be read and clicked.
        Intent i = new Intent(app, PhotoAddPOrderActivity.class).putExtra("data", "{\"name\":\"一寸照\",\"printW\":295,\"printH\":413}");
        return Robolectric.buildActivity(PhotoAddPOrderActivity.class, i).setup().visible().get();
    }

    private static AddressFragment part(PhotoAddPOrderActivity a) {
        return (AddressFragment) a.getSupportFragmentManager().findFragmentById(R.id.paeo_fragment_address);
    }

    private static void add(String name) {
        // Uses the AddressListTest.address fixture, so every added address shares the same phone
        // and region and differs only by name.
        AddressUpdateLoader.getInstance().add(AddressListTest.address(name));
        waitFor(() -> AddressUpdateLoader.getInstance().getLoadingStatus() == NetLoader.EnumLoadingStatus.LoadSuccess);
    }

    @Test
    public void promptsToAddThenShowsTheAddressAddedThroughTheList() {
        login();
        PhotoAddPOrderActivity order = orderForm();
        waitFor(() -> AddressLoader.getInstance().getLoadingStatus(new LoadParam()) == NetLoader.EnumLoadingStatus.LoadSuccess);
        View view = part(order).getView();
        assertTrue(texts(view).contains("＋ 添加收货地址"));
        assertNull(part(order).getAddress());

        // no address yet: the chooser opens the form at once and returns the new address
        view.performClick();
        Intent choose = shadowOf(order).getNextStartedActivity();
        AddressListActivity list = Robolectric.buildActivity(AddressListActivity.class, choose).setup().get();
        Intent form = shadowOf(list).getNextStartedActivity();
        assertEquals(AddAddressActivity.class.getName(), form.getComponent().getClassName());
        shadowOf(list).receiveResult(form, Activity.RESULT_OK,
                new Intent().putExtra(AddAddressActivity.RESULT_ADDRESS, new Gson().toJson(AddressListTest.address("张三"))));
        assertTrue(list.isFinishing());

        // The list's own result intent is handed back to the order screen as the chooser's answer,
        // which closes the loop by hand.
        shadowOf(order).receiveResult(choose, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        assertFalse(texts(view).contains("＋ 添加收货地址"));
        assertTrue(texts(view).containsAll(Arrays.asList("张三", "13800000000", "广东省深圳市南山区科技园1号")));
        // the saved address (with its id) replaces the one the form returned
        waitFor(() -> part(order).getAddress().id > 0);
    }

    @Test
    public void showsTheDefaultAddress() {
        login();
        assertNull(AddressLoader.getInstance().getDefaultAddress());
        add("张三");
        add("李四");
        waitFor(() -> AddressLoader.getInstance().get(new LoadParam()).size() == 2);
        // Marks the second loaded address as default. The assertions below expect that address to
        // be 李四.
        AddressUpdateLoader.getInstance().setDefault(AddressLoader.getInstance().get(new LoadParam()).get(1));
        waitFor(() -> AddressUpdateLoader.getInstance().getLoadingStatus() == NetLoader.EnumLoadingStatus.LoadSuccess);

        PhotoAddPOrderActivity order = orderForm();
        waitFor(() -> part(order).getAddress() != null);
        assertEquals("李四", part(order).getAddress().name);
        assertTrue(texts(part(order).getView()).contains("李四"));
        // Once the order screen has loaded, getDefaultAddress must agree with what the fragment
        // shows.
        assertEquals("李四", AddressLoader.getInstance().getDefaultAddress().name);
    }
}
