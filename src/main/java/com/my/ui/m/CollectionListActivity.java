/*
 * Shows collected items in a paged list fragment and reopens a collected article when its row is
 * tapped. onCreate sets a layout that already holds CollectionListFragment. Each onResume first
 * releases the shared CollectionLoader's list for an empty LoadParam, then asks the fragment to
 * load again. The fragment reads the same CollectionLoader singleton and builds its rows from
 * ui_item_collection.
 */
package com.my.ui.m;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.lf.controler.tools.download.helper.FenYeMapLoader2;
import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.view.tools.RVModule;
import com.lf.view.tools.SimpleFenYeFragment3;
import com.my.app.R;
import com.my.m.collect.CollectionBean;
import com.my.m.collect.CollectionLoader;
import com.my.ui.BaseTitleActivity;
import com.zw.zuji.article.Article;
import com.zw.zuji.ui.ArticleActivity;

/**
 * The user's collections; a tap opens the collected item again.
 */
public class CollectionListActivity extends BaseTitleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_activity_collection);
        setTitle(R.string.ui_collection_title);
    }

    /** Loads the list anew each time it shows: items are collected and cancelled on their own pages. */
    @Override
    protected void onResume() {
        super.onResume();
        // Release empties the held list and resets its status, so the goToLoad that follows starts
        // again from the first page instead of showing what was held before.
        CollectionLoader.getInstance().release(new LoadParam());
        ((CollectionListFragment) getSupportFragmentManager().findFragmentById(R.id.ui_collection_list)).goToLoad(new LoadParam());
    }

    /**
     * Paged list of CollectionBean rows. SimpleFenYeFragment3 gets its data through getLoader and
     * builds its rows through getRVModule.
     */
    public static class CollectionListFragment extends SimpleFenYeFragment3<CollectionBean> {
        @Override
        public FenYeMapLoader2<CollectionBean> getLoader() {
            return CollectionLoader.getInstance();
        }

        @Override
        public BaseFenYeModule getRVModule(LoadParam param) {
            return new BaseFenYeModule(param) {
                @Override
                public RVModule<CollectionBean>.RVBaseViewHolder getViewHolder(ViewGroup parent, Context context, int type) {
                    // The view type is ignored, so every row uses the same layout and is bound
                    // from its CollectionBean by SimpleViewHolder.
                    return new SimpleViewHolder(View.inflate(context, R.layout.ui_item_collection, null), CollectionBean.class);
                }

                @Override
                public void onItemClick(View view, CollectionBean bean) {
                    // coll_id is "<module>_<id>"; an article was collected with its title, pic and url.
                    if ("article".equals(bean.module_key)) {
                        // Only the "article" module reopens anything; a row with any other module
                        // key does nothing on tap.
                        Article a = new Article();
                        // Cuts off the key and its underscore. For module_key "article" and
                        // coll_id "article_42", 7 + 1 gives index 8 and the id "42".
                        a.id = bean.coll_id.substring(bean.module_key.length() + 1);
                        a.title = bean.name;
                        a.pic = bean.logo;
                        a.url = bean.sub_title;
                        ArticleActivity.open(getContext(), a);
                    }
                }
            };
        }
    }
}
