/*
 * Drives AddressPickerActivity through its three levels: province, city, district. The list is
 * read through its adapter as strings. Each tap must replace both the items and the title. The
 * last tap must finish the activity with a result intent holding "province", "city" and "district"
 * extras.
 */
package com.my.ui.address;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.my.app.R;
import com.zw.zuji.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The region picker: provinces, that province's cities, that city's districts, then the three names. */
public class AddressPickerTest extends AppTest {

    private static List<String> items(ListView list) {
        List<String> l = new ArrayList<>();
        // Reads the adapter, not the child views, so items off screen count too; "" + turns each
        // item, even null, into text.
        for (int i = 0; i < list.getAdapter().getCount(); i++) l.add("" + list.getAdapter().getItem(i));
        return l;
    }

    private static void tap(ListView list, String name) {
        // A name not in the list gives index -1, which is then passed on as both position and id.
        int i = items(list).indexOf(name);
        list.performItemClick(null, i, i);
    }

    @Test
    public void picksProvinceThenCityThenDistrict() {
        Activity a = Robolectric.buildActivity(AddressPickerActivity.class).setup().get();
        ListView list = (ListView) ((ViewGroup) a.findViewById(R.id.content)).getChildAt(0);
        // The provinces appear only after setup, so the test waits for all five before checking
        // the title.
        waitFor(() -> items(list).size() == 5);
        assertEquals("选择省份", a.getTitle().toString());
        assertTrue(items(list).containsAll(Arrays.asList("北京市", "广东省", "四川省")));

        tap(list, "广东省");
        waitFor(() -> items(list).equals(Arrays.asList("广州市", "深圳市")));
        assertEquals("选择城市", a.getTitle().toString());

        tap(list, "深圳市");
        waitFor(() -> items(list).equals(Arrays.asList("福田区", "南山区", "宝安区")));
        assertEquals("选择区县", a.getTitle().toString());

        tap(list, "南山区");
        assertTrue(a.isFinishing());
        Intent r = shadowOf(a).getResultIntent();
        // The three extras joined must give province, city and district in that order.
        assertEquals("广东省深圳市南山区", r.getStringExtra("province") + r.getStringExtra("city") + r.getStringExtra("district"));
    }
}
