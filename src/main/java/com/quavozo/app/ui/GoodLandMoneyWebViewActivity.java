/*
 * Shows a campaign web page in a WebView and lets a logged-in user ask to join it. On creation, a
 * missing network closes the screen at once; otherwise a fixed page from the PHP host loads with
 * JavaScript on and caching off. Page titles are copied into the bar, and page events drive the
 * shared loading layout. Tapping the join view sends the user id in a server request, and the
 * parsed reply either opens a data-submission page, shows an already-joined dialog or toasts a
 * failure.
 */
package com.quavozo.app.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.Host;
import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.SimpleResult;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.util.ToastUtil;
import com.quavozo.app.util.sapi.DataLoaderGoBackUtil;
import com.quavozo.app.util.sapi.SubmitDataLoader;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;

import java.util.HashMap;
import java.util.Map;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.util.NetworkUtil;
import support.vx.widget.FreeDialog;

/**
 * 好房东活动
 */
public class GoodLandMoneyWebViewActivity extends SupportActivity {

    private LoadingLayout mLoadingLayout;
    private WebView mWebView;

    private SupportBar mSupportBar;
    /**
     * Shared singleton that supplies the login user and token for the join request and the
     * submission link.
     */
    private MainData mData = (MainData) MainData.getInstance();
    private TextView join_in;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_goodlandmoney);
        mSupportBar = new SupportBar(this);
        // open() adds no extra, so this title lasts only until the page reports its own title.
        mSupportBar.getTitle().setText(getIntent().getStringExtra("WEB_TITLE"));
        mWebView = findViewByID(R.id.webView);
        mLoadingLayout = findViewByID(R.id.loading_layout);
        join_in = findViewByID(R.id.join_in);
        // Without a network the activity finishes before any WebView client or click listener is
        // attached.
        if (!NetworkUtil.hasConnectedActiveNetwork()) {
            ToastUtil.showShort("当前没有网络，请链接网络后再试");
            finish();
        } else {
            mWebView.loadUrl(Host.getPHPAddress() + "index.php/hfd/default/indexapp");
            mWebView.setWebViewClient(new SimpleWebViewClient());
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            WebChromeClient wvcc = new WebChromeClient() {
                @Override
                public void onReceivedTitle(WebView view, String title) {
                    super.onReceivedTitle(view, title);
                    mSupportBar.getTitle().setText(title);
                }
            };
            mWebView.setWebChromeClient(wvcc);
            join_in.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null user stops the tap here, so isJoin_in is only reached with a user
                    // present.
                    User currentUser = mData.getUserData().getLoginUser(true);
                    if (currentUser != null) {
                        isJoin_in();
                    }
                }
            });
        }
    }

    /**
     * Checks the network again, shows the loading state and sends the user id in a submit request;
     * the callback picks the next screen.
     */
    private void isJoin_in() {
        if (!NetworkUtil.hasConnectedActiveNetwork()) {
            ToastUtil.showShort("当前没有网络，请链接网络后再试");
        } else {
            mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading);
            Map<String, Object> mParams = new HashMap<>();
            // getLoginUser(false) is read again here, relying on the click handler having just
            // seen a non-null user.
            mParams.put("userId", mData.getUserData().getLoginUser(false).userId);
            SubmitDataLoader su = new SubmitDataLoader(this, mParams, 4049, true);
            su.onLoadEndLister(new SubmitDataLoader.OnLoaderListener() {
                @Override
                public void onShowEnd(ApiResponse result) {
                    // A null reply, a reply that is not ok, or one without an entity leaves the
                    // layout in the failed state.
                    if (result == null || !result.isOk()||result.getEntity()==null) {
                        mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                    }else {
                        // A result that is false means not yet joined and opens the submission
                        // page with token and uid as query parameters; true shows the dialog; an
                        // unparsable result only toasts.
                        SimpleResult resu = DataLoaderGoBackUtil.getSimpleResult(result.getEntity().result.toString());
                        if (resu != null && !resu.isTrue()) {
                            GoodLandMoneySubmitDataWebViewActivity.open(getContext(), Host.getPHPAddress() + "index.php/hfd/index/loading?token=" + mData.getUserData().getUserToken() + "&uid=" + mData.getUserData().getLoginUser(false).userId);
                        } else if (resu != null && resu.isTrue()) {
                            haveJoin();
                        } else {
                            ToastUtil.showShort("判断是否参与过好房东活动失败");
                        }
                        // Reached after each of the three parse branches, including the toast
                        // case, so the spinner always clears once an entity arrived.
                        mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
                    }
                }
            });
            su.execute();
        }
    }

    /**
     * Fills a reusable dialog layout with an already-joined title and a highlighted message.
     */
    private void haveJoin() {
        // 提示
        FreeDialog dialog = new FreeDialog(getContext(), R.layout.dialog_vip_fail) {
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                TextView title = findViewByID(R.id.title);
                title.setText("您已经参与此活动啦！");
                TextView messageText = findViewByID(R.id.message);
                messageText.setText("关注“快有家房东直租网”官方微信，随时了解活动进展！");
                messageText.setTextColor(GoodLandMoneyWebViewActivity.this.getResources().getColor(R.color.ff6600));
                View btnOk = findViewById(R.id.btnOk);
                btnOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The OK button only closes the dialog; nothing else follows.
                        cancel();
                    }
                });
            }
        };
        dialog.show();
    }

    /**
     * Tracks whether the current page load hit an error, so the loading layout is not flipped to
     * success afterwards.
     */
    class SimpleWebViewClient extends WebViewClient {
        private boolean mLoadFailed;

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loads every link in this same WebView and returns true so no other app handles it.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Cleared at each start so an error on a previous page cannot block success for this
            // one.
            mLoadFailed = false;
            mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // onPageFinished still fires after an error, so the flag keeps the failed state from
            // being overwritten.
            if (!mLoadFailed) {
                mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            mLoadFailed = true;
            mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
            // Shows the WebView's own error description to the user.
            Toast.makeText(getContext(), description, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Starts the screen with no title extra.
     */
    public static void open(Context context) {
        Intent intent = new Intent(context, GoodLandMoneyWebViewActivity.class);
        context.startActivity(intent);
    }
}
