package com.lf.wxpay.tools;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;

/**
 * Opens the WeChat H5 pay page ("showUri") with its "Referer". The page hands over to the WeChat
 * app; when the user comes back, the order ("out_trade_no") is checked and this page closes.
 */
public class WxWebActivity extends Activity {
    private HashMap<String, String> mHeaders = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.getSettings().setJavaScriptEnabled(true);
        mHeaders.put("Referer", getIntent().getStringExtra("Referer"));
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("http")) {
                    view.loadUrl(url, mHeaders);
                } else {
                    // weixin:// opens the WeChat app
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return true;
            }
        });
        webView.loadUrl(getIntent().getStringExtra("showUri"), mHeaders);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        WxCheckOrderUtil.getInstance(getApplicationContext()).checkOrder(getIntent().getStringExtra("out_trade_no"));
        finish();
    }
}
