/*
 * open passes an Article to this screen as JSON under "data", with its title under KEY_TITLE, and
 * onCreate parses it back. When the url is non-empty it is loaded; otherwise the content is
 * rendered as HTML. The layout's CollectionFragment is bound to ("article", id). Taps on that
 * fragment's view toggle the collection for a logged-in user and send anyone else to the login
 * screen.
 */
package com.zw.zuji.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;
import com.my.app.R;
import com.my.m.user.UserManager;
import com.my.ui.BaseActivity;
import com.my.ui.BaseTitleActivity;
import com.my.ui.m.CollectionFragment;
import com.zw.zuji.article.Article;

/**
 * One article ("data": the Article as JSON) in a WebView, from its url or else its content, with
 * a collect button that toggles ("article", id).
 */
public class ArticleActivity extends BaseTitleActivity {

    public static void open(Context context, Article article) {
        Intent intent = new Intent(context, ArticleActivity.class);
        intent.putExtra(KEY_TITLE, article.title);
        intent.putExtra("data", new Gson().toJson(article));
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m_activity_article);
        final Article article = new Gson().fromJson(getIntent().getStringExtra("data"), Article.class);
        WebView web = findViewById(R.id.m_article_web);
        web.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        web.setWebViewClient(new WebViewClient());
        if (!TextUtils.isEmpty(article.url)) {
            web.loadUrl(article.url);
        } else {
            // With a null base URL, relative links and resources in the content have no base to
            // resolve against.
            web.loadDataWithBaseURL(null, article.content, "text/html", "utf-8", null);
        }

        final CollectionFragment coll = (CollectionFragment) getSupportFragmentManager().findFragmentById(R.id.m_article_coll);
        coll.setCollId("article", article.id);
        coll.getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserManager.getInstance().isLogin()) {
                    // Title, pic and url go along with the toggle; CollectionListActivity later
                    // rebuilds an Article from the stored fields.
                    coll.resetColl(article.title, article.pic, article.url);
                } else {
                    startActivity(new Intent(ArticleActivity.this, BaseActivity.LOGIN_ACTIVITIE));
                }
            }
        });
    }
}
