/*
 * Tests collecting articles. ArticleActivity hosts a CollectionFragment whose icon's activated
 * state means "collected". Tapping the fragment toggles that state through the backend.
 * CollectionListActivity lists collected articles and reopens them. Articles are built in the test
 * with page URLs on the stub and passed as JSON in the "data" extra. Animations are cleared before
 * each tap, so only those started by that tap are returned.
 */
package com.my.ui.m;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.controler.tools.download.helper.NetLoader.EnumLoadingStatus;
import com.my.app.R;
import com.my.m.collect.CollectionLoader;
import com.my.m.collect.CollectionOperateLoader;
import com.zw.zuji.AppTest;
import com.zw.zuji.article.Article;
import com.zw.zuji.ui.ArticleActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

/** Collecting an article on its page, the collection list, and the collect state of a page. */
public class CollectionTest extends AppTest {

    private CollectionFragment openArticle(String id, String title) {
        Article a = new Article();
        a.id = id;
        a.title = title;
        a.url = "http://127.0.0.1:18080/article/page?id=" + id;
        Intent i = new Intent(app, ArticleActivity.class).putExtra("data", new Gson().toJson(a));
        ArticleActivity page = Robolectric.buildActivity(ArticleActivity.class, i).setup().visible().get();
        // The collect control is the fragment in R.id.m_article_coll of the article page.
        return (CollectionFragment) page.getSupportFragmentManager().findFragmentById(R.id.m_article_coll);
    }

    /** Taps collect until the icon is in that state; returns the animations it was given meanwhile. */
    private static List<Animation> tap(CollectionFragment coll, boolean active) {
        shadowOf(coll.getIcon()).clearAnimations();
        coll.getView().performClick();
        // The icon changes only after the backend answers, so the test waits for the state rather
        // than checking right after the click.
        waitFor(() -> coll.getIcon().isActivated() == active);
        return shadowOf(coll.getIcon()).getAnimations();
    }

    private static EnumLoadingStatus status(LoadParam p) {
        // Loading status is kept per LoadParam, so the same kind of parameter must be passed to
        // match the list load.
        return CollectionLoader.getInstance().getLoadingStatus(p);
    }

    private static View row(CollectionListActivity list, String name) {
        RecyclerView rv = ((CollectionListActivity.CollectionListFragment) list.getSupportFragmentManager()
                .findFragmentById(R.id.ui_collection_list)).getRecyclerView();
        // Only attached children are scanned, so a row scrolled out of view also gives null.
        for (int i = 0; i < rv.getChildCount(); i++)
            if (texts(rv.getChildAt(i)).contains(name)) return rv.getChildAt(i);
        return null;
    }

    @Test
    public void collectedArticleIsListedAndOpensAgain() {
        login();
        // The list seen once before collecting.
        CollectionListActivity before = Robolectric.buildActivity(CollectionListActivity.class).setup().visible().get();
        // Waiting for a successful load makes the null at 502 mean "not collected" rather than
        // "not loaded yet".
        waitFor(() -> status(new LoadParam()) == EnumLoadingStatus.LoadSuccess);
        assertNull(row(before, "护照照片要求"));

        CollectionFragment coll = openArticle("32", "护照照片要求");
        assertFalse(coll.getIcon().isActivated());
        // Adding must play an AnimationSet as its first animation.
        assertTrue(tap(coll, true).get(0) instanceof AnimationSet);

        CollectionListActivity list = Robolectric.buildActivity(CollectionListActivity.class).setup().visible().get();
        waitFor(() -> row(list, "护照照片要求") != null);
        row(list, "护照照片要求").performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(ArticleActivity.class.getName(), next.getComponent().getClassName());
        // The reopened page gets the article back from JSON with the same id, 32.
        assertEquals("32", new Gson().fromJson(next.getStringExtra("data"), Article.class).id);
    }

    @Test
    public void stateIsReadUnderModuleAndKeyAndTapsCancelThenAdd() {
        login();
        // Collected elsewhere (not by this run's loader): the page learns it from the backend as "article_12".
        CollectionOperateLoader other = new CollectionOperateLoader(app);
        // Another loader adds under key "article_12", module "article". A page opened for id 12
        // must read this as collected.
        other.add("article_12", null, null, "常见背景色", "article");
        waitFor(() -> other.getLoadingStatus() == EnumLoadingStatus.LoadSuccess);
        CollectionFragment coll = openArticle("12", "常见背景色");
        waitFor(() -> coll.getIcon().isActivated());

        // Cancelling must play no animation at all.
        assertTrue(tap(coll, false).isEmpty());
        CollectionFragment again = openArticle("12", "常见背景色");
        // A new page for the same article must read the cancelled state from the backend.
        assertFalse(again.getIcon().isActivated());

        // Tapping the first page again adds the article back, with the same animation as a first
        // add.
        assertTrue(tap(coll, true).get(0) instanceof AnimationSet);
    }
}
