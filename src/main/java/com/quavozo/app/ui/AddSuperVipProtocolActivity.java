/*
 * Displays a page from a fixed address in a WebView under a title bar, and replaces the bar's
 * title with the page's own title once the WebView reports it. A nested WebViewClient keeps every
 * link inside the same view and moves a LoadingLayout through loading, success and failure. A
 * per-load flag stops an error from being overwritten by the success state when the page then
 * finishes.
 */
package com.quavozo.app.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.quavozo.app.R;
import com.quavozo.app.api.impl.Constant;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;

public class AddSuperVipProtocolActivity extends SupportActivity {
    private WebView mWebView;
    private LoadingLayout mLoadingLayout;
    private SupportBar mSupportBar;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_add_vip_protocol);
        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText(getString(R.string.vip_protocol));
        mWebView = (WebView) findViewByID(R.id.webView);
        mLoadingLayout = (LoadingLayout) findViewByID(R.id.loading_layout);

        // Pages are always fetched from the network instead of the cache.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.loadUrl(Constant.VIP_SUPER);
        // Link handling and loading status come from SimpleWebViewClient below.
        mWebView.setWebViewClient(new SimpleWebViewClient());
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // The bar starts with the string resource title, and this client overwrites it with each
        // page title the WebView reports.
        WebChromeClient wvcc = new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                mSupportBar.getTitle().setText(title);
            }
        };
        mWebView.setWebChromeClient(wvcc);
    }

    class SimpleWebViewClient extends WebViewClient {
        /**
         * True once an error arrives for the current load. onPageStarted resets it, so a retry or
         * a new link can reach the success state again.
         */
        private boolean mLoadFailed;

        /**
         * Loads every link in this same WebView and returns true, so no outside browser is
         * started.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            mLoadFailed = false;
            mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (!mLoadFailed) {
                mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // The failure status is set and kept when onPageFinished follows.
            mLoadFailed = true;
            mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
            Toast.makeText(getContext(), description, Toast.LENGTH_SHORT).show();
        }
    }
}
