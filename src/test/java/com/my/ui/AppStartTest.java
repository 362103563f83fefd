package com.my.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import backend.BackendStub;

/**
 * The start: MyApplication and MainActivity under Robolectric with the backend stand-in. Agreeing
 * on the first start leads to the home page, whose size list shows the first category. Run alone,
 * it prints the visible texts of the first screen (the README's start command).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    BackendStub server;

    @Before
    public void startServer() throws Exception {
        server = BackendStub.start(18080);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void firstStartAgreesThenShowsHomeWithPhotoSizes() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(AgreementActivity.class.getName(), next.getComponent().getClassName());
        AgreementActivity agreement = Robolectric.buildActivity(AgreementActivity.class, next).setup().get();
        agreement.onAgree(null);
        assertTrue(!AgreementActivity.needShow(agreement));

        main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> texts = new ArrayList<>();
        collect(main.getWindow().getDecorView(), texts);
        System.out.println("First screen shows: " + texts);
        assertTrue(texts.contains("首页") && texts.contains("常规尺寸"));
        assertTrue(texts.contains("一寸照") && texts.contains("二寸照") && texts.contains("小一寸"));
    }

    static void collect(View v, List<String> texts) {
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) texts.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), texts);
        }
    }
}
