/*
 * Each case starts a load, waits for the loader's broadcast through await, and reads
 * baseloader_status, the message and the request's own params from it. The first test uses an
 * anonymous FenYeLoader aimed at /article/page, whose answer does not parse, and then a user
 * update the backend refuses. The second stops the server, so Config and CityLoader cannot
 * connect. Both must then report the lf_core_load_fail text.
 */
package com.lf.controler.tools.download.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.lf.controler.tools.Config;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.my.app.R;
import com.my.m.user.UserManager;
import com.my.ui.address.CityLoader;
import com.zw.zuji.AppTest;

import org.junit.Test;

import java.util.List;
import java.util.stream.Collectors;

/**
 * A failing answer (bad JSON, a status other than "ok", no connection) ends in a broadcast with
 * baseloader_status false and a message, and the loader's status LoadFail.
 */
public class LoaderFailureTest extends AppTest {

    @Test
    public void badJsonAndFailStatusEndInAFailureBroadcast() {
        FenYeLoader<CityLoader.City> html = new FenYeLoader<CityLoader.City>(app) {
            @Override
            protected DownloadCheckTask initDownloadTask() {
                DownloadCheckTask task = new DownloadCheckTask();
                // This path's answer does not parse as JSON, so the message mentions JSON and the
                // list stays empty.
                task.mUrl = app.getString(R.string.app_absolute_host) + "/article/page";
                return task;
            }
        };
        html.loadResource();
        Intent bad = await(html.getAction());
        assertFalse(bad.getBooleanExtra("baseloader_status", true));
        assertTrue(bad.getStringExtra("message"), bad.getStringExtra("message").contains("JSON"));
        assertEquals(NetLoader.EnumLoadingStatus.LoadFail, html.getLoadingStatus());
        assertEquals(0, html.get().size());

        // Nobody is logged in: the backend answers {"status":"fail","message":"not login"}.
        UserManager.getInstance(app).updateIcon("http://127.0.0.1:18080/head/1.png");
        Intent fail = await(UserManager.getInstance().getUpdateUserAction());
        assertFalse(fail.getBooleanExtra("baseloader_status", true));
        assertEquals("not login", fail.getStringExtra("message"));
        // The failure broadcast still carries the request's method param, "update".
        assertEquals("update", fail.getStringExtra("method"));
    }

    @Test
    public void noConnectionEndsInAFailureBroadcast() {
        server.stop();
        String noNet = app.getString(R.string.lf_core_load_fail);
        Config config = new Config(app);
        config.loadWithParams(null);
        Intent c = await(config.getAction());
        assertFalse(c.getBooleanExtra("baseloader_status", true));
        assertEquals(noNet, c.getStringExtra("message"));
        assertEquals(NetLoader.EnumLoadingStatus.LoadFail, config.getLoadingStatus());

        CityLoader cities = new CityLoader(app);
        cities.loadResource("0");
        Intent p = await(cities.getAction());
        assertFalse(p.getBooleanExtra("baseloader_status", true));
        assertEquals(noNet, p.getStringExtra("message"));
        // The request's params also ride on the failure broadcast, so a listener can tell which
        // parent's list failed.
        assertEquals("0", p.getStringExtra("parentid"));
    }

    /**
     * Waits until at least one broadcast of the action has been sent and returns the first; any
     * later ones are ignored.
     */
    private Intent await(String action) {
        waitFor(() -> sent(action).size() > 0);
        return sent(action).get(0);
    }

    private List<Intent> sent(String action) {
        // Robolectric records every broadcast the app sent; only those with the given action are
        // kept, in the order they were sent.
        return shadowOf(app).getBroadcastIntents().stream().filter(i -> action.equals(i.getAction())).collect(Collectors.toList());
    }
}
