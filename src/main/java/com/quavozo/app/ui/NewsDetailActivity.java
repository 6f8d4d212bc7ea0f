package com.quavozo.app.ui;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quavozo.app.Intents;
import com.quavozo.app.R;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;

/**
 * A news page: the news lists (NewsActivity, NewsMessageActivity, SearchNewsActivity) pass its
 * title and page URL (Intents.EXTRA_NEWS_DETAIL_TITLE / EXTRA_NEWS_DETAIL_URL); the page is shown
 * in a web view under that title.
 */
public class NewsDetailActivity extends SupportActivity {

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_news_detail);
        SupportBar supportBar = new SupportBar(this);
        String title = getIntent().getStringExtra(Intents.EXTRA_NEWS_DETAIL_TITLE);
        // Only null falls back to the default title; an empty extra shows an empty title.
        supportBar.getTitle().setText(title == null ? "资讯详情" : title);

        WebView webView = (WebView) findViewByID(R.id.webView);
        // A plain WebViewClient keeps link taps inside this web view instead of handing them to a
        // browser.
        webView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra(Intents.EXTRA_NEWS_DETAIL_URL);
        if (url != null) {
            webView.loadUrl(url);
        }
    }
}
