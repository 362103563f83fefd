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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

/** Collecting an article from its page, the collection list, and the collect state of a page. */
public class CollectionTest extends AppTest {

    private static Article article(String id, String title) {
        Article a = new Article();
        a.id = id;
        a.title = title;
        a.url = "http://127.0.0.1:18080/article/page?id=" + id;
        return a;
    }

    private CollectionFragment openArticle(Article a) {
        Intent i = new Intent(app, ArticleActivity.class).putExtra("data", new Gson().toJson(a));
        ArticleActivity page = Robolectric.buildActivity(ArticleActivity.class, i).setup().visible().get();
        return (CollectionFragment) page.getSupportFragmentManager().findFragmentById(R.id.m_article_coll);
    }

    /** Taps collect until the icon is in that state; frames are held so an animation started stays on the icon. */
    private static Animation tap(CollectionFragment coll, boolean active) {
        ShadowChoreographer.setPaused(true);
        coll.getView().performClick();
        waitFor(() -> coll.getIcon().isActivated() == active);
        Animation a = coll.getIcon().getAnimation();
        ShadowChoreographer.setPaused(false);
        return a;
    }

    private static EnumLoadingStatus status(LoadParam p) {
        return CollectionLoader.getInstance().getLoadingStatus(p);
    }

    private static View row(CollectionListActivity list, String name) {
        RecyclerView rv = ((CollectionListActivity.CollectionListFragment) list.getSupportFragmentManager()
                .findFragmentById(R.id.ui_collection_list)).getRecyclerView();
        for (int i = 0; i < rv.getChildCount(); i++)
            if (texts(rv.getChildAt(i)).contains(name)) return rv.getChildAt(i);
        return null;
    }

    @Test
    public void collectedArticleIsListedAndOpensAgain() {
        login();
        // The list seen once before collecting.
        ActivityController<CollectionListActivity> before = Robolectric.buildActivity(CollectionListActivity.class).setup().visible();
        waitFor(() -> status(new LoadParam()) == EnumLoadingStatus.LoadSuccess);
        assertNull(row(before.get(), "护照照片要求"));
        before.pause().stop().destroy();

        CollectionFragment coll = openArticle(article("32", "护照照片要求"));
        assertFalse(coll.getIcon().isActivated());
        assertTrue(tap(coll, true) instanceof AnimationSet);

        CollectionListActivity list = Robolectric.buildActivity(CollectionListActivity.class).setup().visible().get();
        CollectionListActivity.CollectionListFragment lf = (CollectionListActivity.CollectionListFragment) list.getSupportFragmentManager().findFragmentById(R.id.ui_collection_list);
        System.out.println("DBG1 " + lf + " " + lf.getRecyclerView() + " " + (lf.getRecyclerView()==null?null:lf.getRecyclerView().getAdapter()) + " " + status(new LoadParam()));
        try { waitFor(() -> row(list, "护照照片要求") != null); } catch (AssertionError e) { System.out.println("DBG " + status(new LoadParam()) + CollectionLoader.getInstance().get(new LoadParam()).size() + " " + ((CollectionListActivity.CollectionListFragment) list.getSupportFragmentManager().findFragmentById(R.id.ui_collection_list)).getRecyclerView().getChildCount()+ " " + ((CollectionListActivity.CollectionListFragment) list.getSupportFragmentManager().findFragmentById(R.id.ui_collection_list)).getItemCounts()); throw e; }
        row(list, "护照照片要求").performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(ArticleActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("32", new Gson().fromJson(next.getStringExtra("data"), Article.class).id);
    }

    @Test
    public void stateIsReadUnderModuleAndKeyAndTapsCancelThenAdd() {
        login();
        // Collected elsewhere (not by this run's loader): the page learns it from the backend as "article_12".
        CollectionOperateLoader other = new CollectionOperateLoader(app);
        other.add("article_12", null, null, "常见背景色", "article");
        waitFor(() -> other.getLoadingStatus() == EnumLoadingStatus.LoadSuccess);
        CollectionFragment coll = openArticle(article("12", "常见背景色"));
        waitFor(() -> coll.getIcon().isActivated());

        assertNull(tap(coll, false));
        CollectionFragment again = openArticle(article("12", "常见背景色"));
        LoadParam p = new LoadParam();
        p.addParams("coll_id", "article_12");
        waitFor(() -> status(p) == EnumLoadingStatus.LoadSuccess);
        assertFalse(again.getIcon().isActivated());

        assertTrue(tap(coll, true) instanceof AnimationSet);
    }
}
