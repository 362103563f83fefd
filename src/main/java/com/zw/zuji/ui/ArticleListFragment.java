/*
 * Shows the articles of one type as a paged list backed by the shared ArticleLoader. For each
 * LoadParam, SimpleFenYeFragment3 gets a MyModule from getRVModule. MyModule inflates
 * m_item_article for every row, binds it from an Article and opens ArticleActivity when the row is
 * tapped.
 */
package com.zw.zuji.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.lf.controler.tools.download.helper.FenYeMapLoader2;
import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.view.tools.RVModule;
import com.lf.view.tools.SimpleFenYeFragment3;
import com.my.app.R;
import com.zw.zuji.article.Article;
import com.zw.zuji.article.ArticleLoader;

/**
 * The paged articles of one type (the LoadParam given to goToLoad); a tap opens the article.
 */
public class ArticleListFragment extends SimpleFenYeFragment3<Article> {

    @Override
    public FenYeMapLoader2<Article> getLoader() {
        return ArticleLoader.getInstance();
    }

    @Override
    public SimpleFenYeFragment3<Article>.BaseFenYeModule getRVModule(LoadParam param) {
        return new MyModule(param);
    }

    public class MyModule extends SimpleFenYeFragment3<Article>.BaseFenYeModule {

        public MyModule(LoadParam param) {
            super(param);
        }

        @Override
        public RVModule<Article>.RVBaseViewHolder getViewHolder(ViewGroup parent, Context context, int type) {
            return new SimpleViewHolder(View.inflate(ArticleListFragment.this.getContext(), R.layout.m_item_article, null), Article.class);
        }

        @Override
        public void onItemClick(View view, Article article) {
            // The whole Article, as loaded, travels to the detail screen as JSON.
            ArticleActivity.open(ArticleListFragment.this.getContext(), article);
        }
    }
}
