/*
 * Covers the Article page, the main screen's second page. Its ArticleTabFragment turns the types
 * from TypeLoader into tabs and gives each tab an ArticleListFragment whose rows start
 * ArticleActivity with the Article as JSON. One test follows that path from tab to article, one
 * checks that the TypeLoader receiver goes away with the main pages, and one checks that types
 * load again after a failure but not after a success.
 */
package com.zw.zuji.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.lf.controler.tools.download.helper.NetLoader.EnumLoadingStatus;
import com.my.ui.MainActivity;
import com.my.ui.TabFragment;
import com.zw.zuji.AppTest;
import com.zw.zuji.article.Article;
import com.zw.zuji.article.TypeLoader;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

import backend.BackendStub;

/** The Article page: types as tabs (loaded once), each tab's articles, a tap opens the article. */
public class ArticleListTest extends AppTest {
    /**
     * Kept so the tests can read the activities the main screen started.
     */
    private MainActivity main;

    /**
     * Accepts the agreement, builds the main screen and returns its root TabFragment.
     */
    private TabFragment mainPages() {
        agree();
        main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        idle();
        return (TabFragment) main.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /** The row of tab showing title, or null. */
    private static View row(ArticleTabFragment page, int tab, String title) {
        // The list view is null until the tab's fragment has a view; row then returns null, so
        // waitFor keeps polling.
        RecyclerView rv = ((ArticleListFragment) page.getFragment(tab)).getRecyclerView();
        for (int i = 0; rv != null && i < rv.getChildCount(); i++)
            if (texts(rv.getChildAt(i)).contains(title)) return rv.getChildAt(i);
        return null;
    }

    @Test
    public void typesShowAsTabsAndEachTabListsItsArticlesWhichOpenOnTap() {
        TabFragment pages = mainPages();
        pages.getViewPager().setCurrentItem(1);
        ArticleTabFragment page = (ArticleTabFragment) pages.getFragment(1);
        // Three tabs show that TypeLoader finished and the types became tabs.
        waitFor(() -> page.getTabLayout().getTabCount() == 3);
        assertEquals(Arrays.asList("证件照知识", "拍照技巧", "办证指南"), texts(page.getTabLayout()));
        waitFor(() -> row(page, 0, "一寸和二寸有什么不同") != null);

        page.getTabLayout().getTabAt(1).select();
        waitFor(() -> row(page, 1, "姿势与表情") != null);
        // Each tab lists only its own type's articles.
        assertNull(row(page, 1, "一寸和二寸有什么不同"));
        row(page, 1, "姿势与表情").performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ArticleActivity.class.getName(), next.getComponent().getClassName());
        // The Article in "data" is the tapped row's, id "22" in the backend's answer.
        assertEquals("22", new Gson().fromJson(next.getStringExtra("data"), Article.class).id);
    }

    @Test
    public void theClosedMainScreenNoLongerHearsTypeLoads() {
        mainPages().getViewPager().setCurrentItem(1);
        idle();
        Intent types = new Intent(TypeLoader.getInstance().getAction());
        // Showing the Article page registers exactly one receiver for TypeLoader's action.
        assertEquals(1, shadowOf(app).getReceiversForIntent(types).size());
        // commitNow removes the main pages at once, so the receiver must be gone by the next line.
        main.getSupportFragmentManager().beginTransaction().remove(main.getSupportFragmentManager().findFragmentById(android.R.id.content)).commitNow();
        assertEquals(0, shadowOf(app).getReceiversForIntent(types).size());
    }

    @Test
    public void typesLoadOnlyWhenNotLoadedOrLoading() throws Exception {
        TabFragment pages = mainPages();
        // With the backend stopped, the load set off by selecting the page fails and no tabs
        // appear.
        server.stop();
        pages.getViewPager().setCurrentItem(1);
        ArticleTabFragment page = (ArticleTabFragment) pages.getFragment(1);
        waitFor(() -> TypeLoader.getInstance().getLoadingStatus() == EnumLoadingStatus.LoadFail);
        assertEquals(0, page.getTabLayout().getTabCount());

        // A failed load is loaded again when the page is selected again.
        server = BackendStub.start(18080);
        pages.getViewPager().setCurrentItem(0);
        // Leaving the page and coming back starts the load again, now against the restarted
        // backend.
        pages.getViewPager().setCurrentItem(1);
        waitFor(() -> page.getTabLayout().getTabCount() == 3);
        Fragment first = page.getFragment(0);

        // Loaded: selecting the page again asks for nothing and keeps the tabs.
        pages.getViewPager().setCurrentItem(0);
        pages.getViewPager().setCurrentItem(1);
        // Read before idling: the status is still LoadSuccess, so selecting the page started no
        // new load.
        assertEquals(EnumLoadingStatus.LoadSuccess, TypeLoader.getInstance().getLoadingStatus());
        idle();
        // The same fragment object shows that the tabs were not rebuilt.
        assertSame(first, page.getFragment(0));
    }
}
