/*
 * Checks RightsManager against the backend and the remote config: after login two rights are
 * loaded, none owned; setRight then shows that getRight grants a type owned alone, every type when
 * "10" is owned, and type "50" also by the config's free-version list, the free_user list or a
 * trial started by setSY. The last step reads the texts of RightTestActivity.
 */
package com.zw.zuji.right;

import static org.junit.Assert.*;

import android.view.View;

import com.lf.controler.tools.Config;
import com.my.app.R;
import com.my.m.user.UserManager;
import com.my.ui.RightTestActivity;
import com.zw.zuji.AppTest;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The user's rights from the backend, getRight's rules, setRight, and the screen showing them. */
public class RightsTest extends AppTest {

    private boolean has(String type) {
        return RightsManager.getRight(app, type);
    }

    @Test
    public void rightsComeFromTheBackendAndGetRightFollowsItsRules() throws Exception {
        agree();
        // getRight's free-version rule reads the config key "free", so it must be loaded first.
        waitFor(() -> Config.getConfig().has("free"));
        login();
        waitFor(() -> RightsManager.getInstance().get().size() == 2);
        assertFalse(has("50") || has("10"));
        RightsManager.setRight(app, "50", true);
        assertTrue(has("50") && !has("20"));
        RightsManager.setRight(app, "50", false);
        RightsManager.setRight(app, "10", true);
        assertTrue("vip has every right", has("20"));
        RightsManager.setRight(app, "10", false);
        RightsManager.setRight(app, "60", true);
        assertTrue(has("60") && !has("50"));

        // Neither entry here makes type "50" free for this app.
        Config.getConfig().put("free", new JSONArray("[{\"c\":\"official\",\"v\":\"2.0\"},{\"c\":\"other\",\"v\":\"all\"}]"));
        assertFalse(has("50"));
        // An entry whose channel is "all" with version 1.0 makes it free.
        Config.getConfig().put("free", new JSONArray("[{\"c\":\"all\",\"v\":\"1.0\"}]"));
        assertTrue("free version", has("50"));
        Config.getConfig().put("free", new JSONArray());
        // free_user is a comma-separated list; the user's phone in it makes the user free.
        Config.getConfig().put("free_user", "1," + UserManager.getInstance().getUser().getPhone());
        assertTrue("free user", has("50"));
        Config.getConfig().put("free_user", "");
        assertFalse(has("50"));
        RightsManager.setSY();
        assertTrue("trial", has("50"));

        View screen = Robolectric.buildActivity(RightTestActivity.class).setup().visible().get().findViewById(R.id.tr_test_vip);
        // The texts are read from the parent of tr_test_vip, in view order.
        assertEquals("[已有权限：, 60,, 免费用户：, false, 试用状态：, true, 当前版本免费：, false]", texts((View) screen.getParent()).toString());
    }
}
