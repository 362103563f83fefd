/*
 * Drives the size list screen under Robolectric and checks what it shows and what it launches: the
 * six category tab titles, the sizes in the first tab, the rows after switching to the fifth tab,
 * and the Photo that each tap passes to PhotoPickActivity. Every launch is read back through
 * picked, which parses the Photo from the intent's data extra as JSON.
 */
package com.my.photo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.lf.controler.tools.GsonUtil;
import com.my.app.R;
import com.my.photo.Photo;
import com.zw.zuji.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.List;

/** The size list screen: six category tabs, each listing its sizes; a size or a home entry opens the pick screen. */
public class PhotoSizeListTest extends AppTest {

    /**
     * Takes the next recorded launch, so each call uses up one launch. It fails unless that launch
     * targets PhotoPickActivity.
     */
    private static Photo picked(Activity a) {
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(PhotoPickActivity.class.getName(), next.getComponent().getClassName());
        return GsonUtil.getGson().fromJson(next.getStringExtra("data"), Photo.class);
    }

    @Test
    public void tabsListSizesAndOpenThePickScreen() {
        agree();
        Activity a = Robolectric.buildActivity(PhotoSizeListActivity.class).setup().visible().get();
        idle();
        List<String> t = texts(a.getWindow().getDecorView());
        assertTrue(t.containsAll(Arrays.asList("常规尺寸", "学生证类", "考试证类", "证件照类", "签证照类", "其他尺寸")));
        assertTrue(t.containsAll(Arrays.asList("二寸照", "35×49mm", "413×578px")));
        RecyclerView list = a.findViewById(R.id.simple_fenye_list);
        assertEquals(list.getWidth(), list.getChildAt(0).getWidth()); // a row fills the list

        TabLayout tabs = a.findViewById(R.id.tabLayout);
        // Index 4 is the fifth tab. After idle() its list must show the New Zealand visa entry
        // with both its mm and px sizes.
        tabs.getTabAt(4).select();
        idle();
        t = texts(a.getWindow().getDecorView());
        assertTrue(t.containsAll(Arrays.asList("新西兰签证", "76×102mm", "896×1203px")));

        // Clicks every touchable view whose texts include the entry name, then reads only the
        // first launch that results.
        for (View v : a.getWindow().getDecorView().getTouchables())
            if (texts(v).contains("新西兰签证")) v.performClick();
        assertEquals("新西兰签证", picked(a).name);

        // The home entry opens the pick screen directly with its own size, which is checked here
        // by name and pixel width.
        a.findViewById(R.id.home_layout_pjl).performClick();
        Photo p = picked(a);
        assertEquals("简历照", p.name);
        assertEquals(295, p.pxW);
    }
}
