/*
 * Shows a news portal page in a WebView with JavaScript enabled and exposes a "kyjmobile" bridge,
 * so page scripts can open NewsDetailActivity. Links on the portal host over http or https load in
 * the same WebView, and other links go to the system as ACTION_VIEW. When no app can handle a
 * link, its URL is shown in a toast. A single reused progress dialog shows from page start until
 * page finish.
 */
package com.quavozo.app.ui;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.quavozo.app.Host;
import com.quavozo.app.R;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;

public class NewsActivity extends SupportActivity {
    /**
     * Built once when the class loads; it is both the first page loaded and the source of the host
     * that counts as internal.
     */
    private static final String KYJ_NEWS_URL = Host.getPHPAddress() + "news/";

    private SupportBar mSupportBar;
    private WebView mWebView;
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);

        setContentView(R.layout.activity_news);
        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("新闻资讯");


        mWebView = (WebView) findViewById(R.id.webView);
        // Registered before the first load, so scripts on the first page can already call the
        // bridge.
        mWebView.addJavascriptInterface(new KYJMobile(), "kyjmobile");
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        loadPage();

        findViewByID(R.id.supportBarShare).setVisibility(View.GONE);
    }

    public void loadPage() {
        mWebView.loadUrl(KYJ_NEWS_URL);
        mWebView.setWebViewClient(new SimpleWebViewClient());
    }

    class SimpleWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true in every case means the WebView never follows a link on its own.
            // Portal links are reloaded explicitly with loadUrl, and all others leave the app.
            Uri uri = Uri.parse(url);
            if (isNewsPortalUri(uri)) {
                view.loadUrl(url);
            } else {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getContext(), url, Toast.LENGTH_SHORT).show();
                }
            }
            return true;
        }

        private boolean isNewsPortalUri(Uri uri) {
            // Host comparison ignores case, and the scheme must be http or https. For example,
            // https on the portal host passes, a mailto link has a null host and fails, and the
            // portal host over ftp fails. If the portal address has no host, every link counts as
            // external.
            String scheme = uri.getScheme();
            String host = uri.getHost();
            String portalHost = Uri.parse(KYJ_NEWS_URL).getHost();
            return host != null && portalHost != null && host.equalsIgnoreCase(portalHost)
                    && ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme));
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Created lazily once and reused, so each page start shows the same dialog again.
            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(getContext());
            }
            mProgressDialog.setMessage("正在加载···");
            mProgressDialog.show();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The guard handles a finish callback that arrives when the dialog is not showing.
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Toast.makeText(getContext(), description, Toast.LENGTH_SHORT).show();
        }
    }

    public class KYJMobile {

        @JavascriptInterface
        public void openNewsDetail(String title, String detailUrl) {
            // A null icon URL is passed through as the icon extra.
            openNewsDetailWithIcon(title, detailUrl, null);
        }

        @JavascriptInterface
        public void openNewsDetailWithIcon(String title, String detailUrl, String iconUrl) {
            Intent intent = new Intent(NewsActivity.this, NewsDetailActivity.class);
            intent.putExtra("extra_news_detail_title", title);
            intent.putExtra("extra_news_detail_urs", detailUrl);
            intent.putExtra("extra_news_detail_icon_url", iconUrl);
            startActivity(intent);
        }

    }
}
