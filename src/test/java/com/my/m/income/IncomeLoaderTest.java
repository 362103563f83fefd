package com.my.m.income;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zw.zuji.AppTest;

import org.json.JSONObject;
import org.junit.Test;

import java.net.HttpURLConnection;
import java.net.URL;

/** The user's income: loaded once, totalled over all items or those of one type. */
public class IncomeLoaderTest extends AppTest {

    @Test
    public void incomeIsLoadedOnceAndTotalledAllOrByType() throws Exception {
        login();
        // Three friends bind to the user's invite code: three "friend" items of 100 cents.
        String code = new JSONObject(call("/friend?method=code", call("/user?method=login&token=test-token", null)))
                .getJSONObject("data").getString("code");
        for (int i = 0; i < 3; i++) call("/friend?method=bind&code=" + code, call("/user?method=login&token=friend" + i, null));

        IncomeLoader loader = IncomeLoader.getInstance();
        assertTrue(loader.loadAllIncomeComponent());
        waitFor(() -> !loader.getAllIncomeComponent().isEmpty());
        assertEquals(300, loader.getAllIncome(null));
        assertEquals(300, loader.getAllIncome("friend"));
        assertEquals(0, loader.getAllIncome("exchange"));
        assertFalse(loader.loadAllIncomeComponent());
    }

    /** The backend's answer; for a login, its session cookie. */
    private static String call(String path, String cookie) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18080" + path).openConnection();
        if (cookie != null) c.setRequestProperty("Cookie", cookie);
        String body = new String(c.getInputStream().readAllBytes(), "UTF-8");
        return path.startsWith("/user") ? c.getHeaderField("Set-Cookie").split(";")[0] : body;
    }
}
