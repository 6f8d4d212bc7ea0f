/*
 * Shows a payment web page in a WebView and reports a successful payment back to the screen that
 * opened it. open starts this activity for a result, passing the URL and title as extras, and
 * onCreateSupport reads them, loads the URL and exposes a JavaScript bridge named "appWapPay".
 * SimpleWebViewClient moves the loading layout between loading, success and failed states as pages
 * load. When page script calls clickOnAndroid, the call is honoured only if the current page is on
 * the opening URL's host; success sets RESULT_OK and closes the screen.
 */
package com.quavozo.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.quavozo.app.R;
import com.quavozo.app.util.ToastUtil;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;

public class WapPayWebViewActivity extends SupportActivity {

    private SupportBar mSupportBar;
    private WebView mWebView;
    private LoadingLayout mLoadingLayout;

    /**
     * Passed to startActivityForResult in open, so the caller's onActivityResult can match it and
     * treat RESULT_OK as a reported successful payment.
     */
    public static final int REQUEST_CODE_JD_PAY = 2222;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_security_agreement);
        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText(getIntent().getStringExtra("extra_web_view_web_title"));
        mWebView = (WebView) findViewByID(R.id.webView);
        mLoadingLayout = (LoadingLayout) findViewByID(R.id.loading_layout);

        // Both the URL and the title come from the extras that open puts in the intent.
        mWebView.loadUrl(getIntent().getStringExtra("extra_web_view_web_url"));
        mWebView.setWebViewClient(new SimpleWebViewClient());
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setSaveFormData(false);
        // JavaScript must be on for the page to reach the bridge object registered below.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        mWebView.addJavascriptInterface(new JDPay(), "appWapPay");
    }

    class SimpleWebViewClient extends WebViewClient {
        /**
         * Set in onReceivedError and cleared at each page start, so that onPageFinished, which
         * still runs after an error, keeps the failed status instead of showing success.
         */
        private boolean mLoadFailed;

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Each navigation is loaded in this same WebView rather than handed to another app, so
            // later pages can still reach the bridge.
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
            mLoadFailed = true;
            mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
            Toast.makeText(getContext(), description, Toast.LENGTH_SHORT).show();
        }
    }

    public class JDPay {

        @JavascriptInterface
        public void clickOnAndroid(String orderNo, final boolean status, int type) {
            // Only the payment page this screen was opened for (its host) may answer; the WebView's
            // current page is read on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!showsPayPage(WapPayWebViewActivity.this, mWebView)) {
                        return;
                    }
                    // 支付成功时返回结果并关闭页面
                    if (status) {
                        ToastUtil.showShort("支付成功");
                        // The result carries no data; the caller learns only that the page
                        // reported success.
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        ToastUtil.showShort("支付取消或失败");
                    }
                }
            });
        }

    }

    /**
     * Whether the WebView shows a page on the host of the payment URL the screen was opened with.
     */
    static boolean showsPayPage(Activity activity, WebView webView) {
        String payHost = Uri.parse(activity.getIntent().getStringExtra("extra_web_view_web_url")).getHost();
        // A null URL becomes the string "null", whose parsed host is null, so the check returns
        // false before any page has loaded.
        String host = Uri.parse(String.valueOf(webView.getUrl())).getHost();
        // Hosts are compared ignoring case, so a page whose host differs only in letter case still
        // matches; any other host makes clickOnAndroid drop the call.
        return host != null && host.equalsIgnoreCase(payHost);
    }

    public static void open(SupportActivity acitivty, String url, String title) {
        Intent intent = new Intent(acitivty, WapPayWebViewActivity.class);
        intent.putExtra("extra_web_view_web_title", title);
        intent.putExtra("extra_web_view_web_url", url);
        acitivty.startActivityForResult(intent, REQUEST_CODE_JD_PAY);
    }

}
