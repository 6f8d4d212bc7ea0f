/*
 * Loads a recommendation web page into a WebView, with a title bar that follows the page title and
 * a loading layout that shows loading, success or failure. Page scripts can call the "VipShare"
 * bridge. Its share() method builds and starts a share message when a logged-in user is returned.
 * The bar's back button and the system back key both step back through the WebView history and
 * finish the screen only when there is nothing to go back to. The send-room button opens
 * TenantRecommendLandlrodRewardActivity for a logged-in user and then closes this screen.
 */
package com.quavozo.app.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.Host;
import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.util.MD5UtilAPP;
import com.quavozo.app.util.ShareMessage;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;

/**
 * 开通房聘
 */
public class RecommendSendingRoomActivity extends SupportActivity {
    /**
     * Shared singleton, used here for the login checks before sharing and before opening the
     * reward screen.
     */
    private MainData mData = (MainData) MainData.getInstance();
    private String viewTitle;
    private View bottomLayout;
    private LoadingLayout mLoadingLayout;
    private SupportBar mSupportBar;
    private WebView mWebView;
    private View mSupportBarBack;
    private static TextView tv_open_rich_rent;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_recommend_send_room);
        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("--");
        mWebView = (WebView) findViewByID(R.id.webView);
        mLoadingLayout = (LoadingLayout) findViewByID(R.id.loading_layout);
        mWebView.loadUrl(Host.RECOMMEND_SEND_ROOM);
        mSupportBarBack = findViewByID(R.id.supportBarBack);
        //设置支持javaScript
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new SimpleWebViewClient());
        //设置缓存模式，不使用缓存，只从网络获取
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Page scripts reach the bridge as window.VipShare; only methods marked
        // @JavascriptInterface, here share(), are callable from the page.
        mWebView.addJavascriptInterface(new AndroidJavaScript(this), "VipShare");

        // Each title the page reports is shown in the bar and kept in viewTitle.
        WebChromeClient wvcc = new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                mSupportBar.getTitle().setText(title);
                viewTitle = title;
            }
        };
        mWebView.setWebChromeClient(wvcc);
        bottomLayout = findViewByID(R.id.bottomLayout);

        mSupportBarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isBack();
            }
        });

        //开通房聘按钮点击事件
        findViewByID(R.id.tv_send_room).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When getLoginUser(true) returns null, the click does nothing and the screen
                // stays open.
                User user = mData.getUserData().getLoginUser(true);
                if (user != null) {
                    TenantRecommendLandlrodRewardActivity.open(getContext());
                    finish();
                }

            }
        });
    }

    /**
     * Uses the WebView history first, so the back control leaves the screen only from the first
     * page loaded; a null WebView also finishes.
     */
    private void isBack() {
        if (mWebView == null || !mWebView.canGoBack()) {
            this.finish();
        } else {
            mWebView.goBack();
        }
    }

    @Override
    protected boolean confirmBackPressed(long lastBackPressedTime) {
        // Sends the system back key through the same history-aware path as the bar's back button.
        isBack();
        return false;
    }

    /**
     * Starts this screen from the given context and attaches url under the
     * "extra_web_view_web_url" key.
     */
    public static void open(Context context, String url) {
        Intent intent = new Intent(context, RecommendSendingRoomActivity.class);
        intent.putExtra("extra_web_view_web_url", url);
        context.startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    class AndroidJavaScript {
        Context mContext;

        public AndroidJavaScript(Context context) {
            mContext = context;
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void share() {
            // Bridge calls arrive off the main thread, so the login check and the share UI are
            // posted to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    User user = mData.getUserData().getLoginUser(true);
                    if (user != null)
                        startShare();
                }
            });
        }

        private void startShare() {
            ShareMessage shareMessage = new ShareMessage(getContext());
            shareMessage.setShareTitle(getResources().getString(R.string.VipShareTitle));
            shareMessage.setShareMessage(getResources().getString(R.string.recommend_kyj_vip));
            shareMessage.setShareImageUrl(Host.getPHPAddress() + "static/Resource/ServerImg/success.jpg");
            // The link carries the login user's mobile after it passes through
            // MD5UtilAPP.md5Mobile, not the raw number.
            shareMessage.setShareUrl(Host.getPHPAddress() + "index.php/sz/index?mobile=" + MD5UtilAPP.md5Mobile(mData.getUserData().getLoginUser(false).mobile));
            shareMessage.startShare(true);
        }
    }

    class SimpleWebViewClient extends WebViewClient {
        private boolean mLoadFailed;
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Clears any failure left from an earlier load, so a new page can reach the success
            // state.
            mLoadFailed = false;
            mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // onPageFinished still fires after an error, so this check keeps the failed status
            // from being replaced by success.
            if (!mLoadFailed) {
                mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
            }
            mSupportBar.getTitle().setText(view.getTitle());
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Marks the load as failed, switches the layout to its failed state and shows the
            // error description in a short toast.
            super.onReceivedError(view, errorCode, description, failingUrl);
            mLoadFailed = true;
            mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
            Toast.makeText(getContext(), description, Toast.LENGTH_SHORT).show();

        }
    }


}
