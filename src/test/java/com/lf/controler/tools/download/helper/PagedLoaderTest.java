/*
 * Drives a CityLoader whose page size is forced to two through FenYeMapLoader2's paging. Each load
 * waits until the loader's broadcast count reaches a given total, so that count marks each step.
 * Three loads reach the bottom of the five provinces under parentid 0, and a fourth only announces
 * the held list again. A second parent keeps its own list, refresh restarts at page one, and
 * release empties the list and resets its status. The second test shows a one-second refresh time
 * making a finished list start over from page one.
 */
package com.lf.controler.tools.download.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;

import com.my.ui.address.CityLoader;
import com.zw.zuji.AppTest;

import org.junit.Before;
import org.junit.Test;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Paging rules of FenYeMapLoader2, run through the app's CityLoader against the backend stand-in's
 * five provinces, with pages of two.
 */
public class PagedLoaderTest extends AppTest {
    /**
     * parentid "0" selects the provinces; each call to param builds a new LoadParam.
     */
    private final LoadParam provinces = param("0");
    private CityLoader loader;

    @Before
    public void pagesOfTwo() {
        loader = new CityLoader(app) {
            @Override
            protected int getPageSize() {
                // Two per page splits the five provinces into pages of 2, 2 and 1, so the third
                // load reaches the bottom.
                return 2;
            }
        };
    }

    @Test
    public void pagesToTheBottomAndRefreshesFromTheFirstPage() {
        assertEquals("[北京市, 上海市]", load(provinces, 1));
        Intent first = sent().get(0);
        assertTrue(first.getBooleanExtra("baseloader_status", false));
        assertEquals("0", first.getStringExtra("parentid"));
        assertFalse(loader.isReachBottom(provinces));
        assertEquals("[北京市, 上海市, 广东省, 浙江省]", load(provinces, 2));
        assertEquals("[北京市, 上海市, 广东省, 浙江省, 四川省]", load(provinces, 3));
        assertTrue(loader.isReachBottom(provinces));
        // At the bottom nothing more is asked for; the held list is announced again.
        assertEquals("[北京市, 上海市, 广东省, 浙江省, 四川省]", load(provinces, 4));

        // Another parent is a list of its own, with its own params on the broadcast.
        LoadParam guangdong = param("3");
        loader.loadResource(guangdong);
        // Broadcast five: four came from the province loads, and this one is for parent "3".
        waitFor(() -> sent().size() == 5);
        assertEquals("3", sent().get(4).getStringExtra("parentid"));
        assertEquals("广州市", loader.get(guangdong).get(0).name);
        assertEquals(5, loader.get(provinces).size());

        // Refresh drops the held pages and fetches page one again, which is the sixth broadcast.
        loader.refreshResource(provinces);
        waitFor(() -> sent().size() == 6);
        assertEquals("[北京市, 上海市]", names(provinces));
        assertFalse(loader.isReachBottom(provinces));
        assertEquals("[北京市, 上海市, 广东省, 浙江省]", load(provinces, 7));

        loader.release(provinces);
        assertEquals(0, loader.get(provinces).size());
        assertEquals(NetLoader.EnumLoadingStatus.UnLoad, loader.getLoadingStatus(provinces));
        // After release, the next load starts over at page one.
        assertEquals("[北京市, 上海市]", load(provinces, 8));
    }

    @Test
    public void aListOlderThanTheRefreshTimeLoadsAgainFromTheFirstPage() throws Exception {
        loader.setRefreshTime(new NetRefreshBean(NetEnumRefreshTime.Time_Second));
        load(provinces, 1);
        load(provinces, 2);
        load(provinces, 3);
        assertTrue(loader.isReachBottom(provinces));
        // Sleeps past the one-second refresh time, so the held list counts as out of date on the
        // next load.
        SystemClock.sleep(1100);
        assertEquals("[北京市, 上海市]", load(provinces, 4));
        assertFalse(loader.isReachBottom(provinces));
    }

    /**
     * n is the total number of broadcasts expected after this load, counted since the test began,
     * not a page number.
     */
    private String load(LoadParam p, int n) {
        loader.loadResource(p);
        waitFor(() -> sent().size() == n);
        assertEquals(NetLoader.EnumLoadingStatus.LoadSuccess, loader.getLoadingStatus(p));
        return names(p);
    }

    private String names(LoadParam p) {
        return loader.get(p).stream().map(c -> c.name).collect(Collectors.toList()).toString();
    }

    private List<Intent> sent() {
        return shadowOf(app).getBroadcastIntents().stream().filter(i -> loader.getAction().equals(i.getAction())).collect(Collectors.toList());
    }

    private static LoadParam param(String parentId) {
        LoadParam p = new LoadParam();
        p.addParams("parentid", parentId);
        return p;
    }
}
