/*
 * Shows a payment page in a WebView and reports a successful payment back to the activity that
 * opened it. open starts this screen for a result, passing the page URL and title as extras, and
 * onCreateSupport reads them, loads the URL, and attaches the page client and a JavaScript bridge.
 * The client moves the loading layout to success or failed as pages finish or fail. The page
 * script calls the bridge with the payment status; on success the screen sets RESULT_OK and
 * closes, otherwise it stays open.
 */
package com.quavozo.app.ui;

import android.content.Intent;
import android.graphics.Bitmap;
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

public class UnionPayWebViewActivity extends SupportActivity {

    /**
     * Request code that open passes to startActivityForResult; the calling activity matches it
     * when the result arrives.
     */
    public static final int REQUEST_CODE_JD_PAY = 2222;
    private WebView mWebView;
    private SupportBar mSupportBar;
    private LoadingLayout mLoadingLayout;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_webview_pay);

        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText(getIntent().getStringExtra("extra_web_view_web_title"));

        mWebView = (WebView) findViewByID(R.id.webView);
        mLoadingLayout = (LoadingLayout) findViewByID(R.id.loading_layout);
        mWebView.loadUrl(getIntent().getStringExtra("extra_web_view_web_url"));

        mWebView.setWebViewClient(new SimpleWebViewClient());
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);                /**设置不加载缓存**/
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setSaveFormData(false);                /**不保存表单数据**/
        webSettings.setJavaScriptEnabled(true);                 /**设支持java脚本**/
        webSettings.setSupportZoom(false);                  /**不支持缩放**/

        // Page script reaches the bridge as appWapPay.clickOnAndroid(...), which only works
        // because JavaScript is enabled above.
        mWebView.addJavascriptInterface(new JDPay(), "appWapPay");
        // The layout stays in the loading state until the client reports the first page finishing
        // or failing.
        mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading);
    }

    /**
     * The extra keys must match the ones read in onCreateSupport; the title and URL are passed
     * through unchanged.
     */
    public static void open(SupportActivity acitivty, String url,String title) {
        Intent intent = new Intent(acitivty, UnionPayWebViewActivity.class);
        intent.putExtra("extra_web_view_web_title", title);
        intent.putExtra("extra_web_view_web_url", url);
        acitivty.startActivityForResult(intent, REQUEST_CODE_JD_PAY);
    }

    class SimpleWebViewClient extends WebViewClient {
        /**
         * Cleared on each page start and set on error, because onPageFinished still fires after a
         * failed load and would otherwise replace the failed status with success.
         */
        private boolean mLoadFailed;

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every navigation is loaded in this same WebView and reported as handled, so links
            // stay inside the payment screen.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            mLoadFailed = false;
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

        private void refreshStatus() {
        }
    }

    public class JDPay {
        /**
         * JS调用android的方法，回传支付结果
         *
         * @param orderNo 订单号
         * @param status  true 成功; false 取消或失败
         * @param type    类型
         */
        @JavascriptInterface          //仍然必不可少
        public void clickOnAndroid(String orderNo, final boolean status, int type) {
            // Only the payment page this screen was opened for (its host) may answer; the WebView's
            // current page is read on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // When the check fails, nothing is shown and no result is set.
                    if (!WapPayWebViewActivity.showsPayPage(UnionPayWebViewActivity.this, mWebView)) {
                        return;
                    }
                    //结果处理
                    if(status){
                        ToastUtil.showShort("支付成功");
                        // Only a successful payment sets a result; a cancel or failure keeps the
                        // screen open, so the caller sees a result only after success.
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        ToastUtil.showShort("支付取消或失败");
                    }
                }
            });
        }
    }
}
