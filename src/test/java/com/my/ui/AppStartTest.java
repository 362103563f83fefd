package com.my.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.zw.zuji.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

/**
 * The start: MyApplication and MainActivity under Robolectric with the backend stand-in. Agreeing
 * on the first start leads to the home page, whose size list shows the first category. Run alone,
 * it prints the visible texts of the first screen (the README's start command).
 */
public class AppStartTest extends AppTest {

    @Test
    public void firstStartAgreesThenShowsHomeWithPhotoSizes() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(AgreementActivity.class.getName(), next.getComponent().getClassName());
        agree();
        assertTrue(!AgreementActivity.needShow(app));
        shadowOf(app).clearNextStartedActivities();

        main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        idle();
        assertEquals("a later start skips the agreement", null, shadowOf(main).getNextStartedActivity());
        List<String> texts = texts(main.getWindow().getDecorView());
        System.out.println("First screen shows: " + texts);
        assertTrue(texts.contains("首页") && texts.contains("常规尺寸"));
        assertTrue(texts.contains("一寸照") && texts.contains("二寸照") && texts.contains("小一寸"));
    }
}
