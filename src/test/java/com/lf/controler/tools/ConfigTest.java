package com.lf.controler.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lf.controler.tools.download.helper.NetLoader;
import com.my.m.servertime.ServerTime;
import com.zw.zuji.AppTest;

import org.junit.Test;

import java.lang.reflect.Field;

/**
 * The remote config: loaded when the app starts (after the agreement), kept across starts, and its
 * server time handed to ServerTime.
 */
public class ConfigTest extends AppTest {

    @Test
    public void configIsLoadedAtStartKeptAcrossStartsAndSetsServerTime() throws Exception {
        assertEquals("", Config.getConfig().getString("e_get_right", ""));
        agree();
        waitFor(() -> "pay".equals(Config.getConfig().getString("e_get_right", "")));
        assertEquals(24.0, Config.getConfig().getDouble("print_price", 0), 0);
        assertEquals(3000, Config.getConfig().getInt("exchange_min", 0));
        assertTrue(Math.abs(ServerTime.getInstance().getTime() - System.currentTimeMillis()) < 5000);

        // The next start, with the backend out of reach, still has the config it had.
        server.stop();
        Field held = Config.class.getDeclaredField("mConfig");
        held.setAccessible(true);
        held.set(null, null);
        Config again = new Config(app);
        again.loadWithParams(null);
        waitFor(() -> again.getLoadingStatus() == NetLoader.EnumLoadingStatus.LoadFail);
        assertEquals("pay", Config.getConfig().getString("e_get_right", ""));
        assertEquals(5.0, Config.getConfig().getDouble("save_price", 0), 0);
    }
}
