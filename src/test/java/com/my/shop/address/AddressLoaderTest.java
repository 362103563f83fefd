/*
 * Tests AddressLoader directly: getDefaultAddress over entries added to its list, and the load
 * cycle as seen through the broadcasts the loaders send. Results are read with await, which picks
 * the nth broadcast of a loader's action from those the shadow application recorded. The session
 * is checked through the cookie file in the app's files directory.
 */
package com.my.shop.address;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.lf.controler.tools.download.helper.LoadParam;
import com.zw.zuji.AppTest;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The user's address list through AddressLoader against the backend stand-in: the session is the
 * cookie that login keeps (cookieStatus 2) and every later request sends.
 */
public class AddressLoaderTest extends AppTest {

    @Test
    public void defaultAddressIsTheMarkedOneElseTheFirst() {
        AddressLoader loader = AddressLoader.getInstance();
        assertEquals(null, loader.getDefaultAddress());
        Address first = new Address(), marked = new Address();
        marked.receive_status = 1;
        // get returns the same list that getDefaultAddress reads, so adding to it changes the
        // answer without any load.
        loader.get(new LoadParam()).add(first);
        assertEquals(first, loader.getDefaultAddress());
        loader.get(new LoadParam()).add(marked);
        // Compared by reference, so the marked entry wins even though it was added second.
        assertTrue(loader.getDefaultAddress() == marked);
    }

    @Test
    public void listLoadsWithTheSessionCookieAndFollowsAnAddedAddress() {
        String action = AddressLoader.getInstance().getAction();
        AddressLoader.getInstance().loadResource(new LoadParam());
        // Before login() the load fails. The first broadcast carries a false status and the
        // message not login.
        Intent fail = await(action, 1);
        assertFalse(fail.getBooleanExtra("baseloader_status", true));
        assertEquals("not login", fail.getStringExtra("message"));

        login();
        String cookie = read(new File(app.getFilesDir(), "cookie"));
        assertTrue(cookie, cookie.matches("sid=[-0-9a-f]+"));

        Address a = new Address();
        a.name = "张三";
        a.phone = "13800000000";
        a.province = "广东省";
        a.city = "广州市";
        a.area = "天河区";
        a.detail_address = "体育西路1号";
        AddressUpdateLoader.getInstance().add(a);
        Intent added = await(AddressUpdateLoader.getInstance().getAction(), 1);
        assertTrue(added.getBooleanExtra("baseloader_status", false));
        assertEquals("add", added.getStringExtra("method"));
        // The loader refreshes on the change and finds the address at the backend.
        assertTrue(await(action, 2).getBooleanExtra("baseloader_status", false));
        List<Address> list = AddressLoader.getInstance().get(new LoadParam());
        assertEquals(1, list.size());
        assertEquals("广东省广州市天河区体育西路1号", list.get(0).getAbsolute_address());

        // A second login replaces the kept session instead of adding to it.
        login();
        // Polls until the file differs from the first session's cookie, then checks that it still
        // holds a single sid value.
        waitFor(() -> !cookie.equals(read(new File(app.getFilesDir(), "cookie"))));
        assertTrue(read(new File(app.getFilesDir(), "cookie")).matches("sid=[-0-9a-f]+"));
    }

    /**
     * Wraps the checked IOException so the helper can be called inside waitFor lambdas. Bytes are
     * decoded with the platform's default charset.
     */
    private static String read(File f) {
        try {
            return new String(Files.readAllBytes(f.toPath()));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * n is 1-based: await(action, 2) waits for a second broadcast of action and returns that
     * broadcast.
     */
    private Intent await(String action, int n) {
        waitFor(() -> sent(action).size() >= n);
        return sent(action).get(n - 1);
    }

    private List<Intent> sent(String action) {
        return shadowOf(app).getBroadcastIntents().stream().filter(i -> action.equals(i.getAction())).collect(Collectors.toList());
    }
}
