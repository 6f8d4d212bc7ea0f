/*
 * Shows the diamond VIP membership page in a WebView and lets a logged-in user start or renew
 * membership through a payment dialog. Each resume first fetches the gift card amount; on success
 * it loads either the member page plus the user's VIP info from the server, or a public page when
 * no user is logged in. The action button and the loading layout's success state appear only after
 * both the page and the member request have finished. Two flags track this, and whichever finishes
 * second checks them. Activity results with three fixed request codes either open the VIP
 * certificate screen or pass a card type or send info into the payment dialog helper.
 */
package com.quavozo.app.ui;

import android.annotation.SuppressLint;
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

import com.quavozo.app.BaseActivity;
import com.quavozo.app.Host;
import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.DiamondsVipApi;
import com.quavozo.app.api.impl.SelectCardMoneyForDiamondsVipApi;
import com.quavozo.app.api.impl.entity.DiamondsVipInfo;
import com.quavozo.app.api.impl.entity.SimpleResult;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.api.impl.entity.VipCardSendInfo;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.util.PayDiamondsVipDialogUtil;
import com.quavozo.app.util.ToastUtil;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;

import support.vx.app.SupportBar;
import support.vx.lang.Logx;
import support.vx.lang.WeakAvailable;
import support.vx.lang.WeakObject;
import support.vx.util.NetworkUtil;
import support.vx.widget.FreeDialog;

public class DiamondsVipActivity extends BaseActivity implements View.OnClickListener {

    private WebView mWebView;
    private SupportBar mSupportBar;
    private MainData mData = (MainData) MainData.getInstance();
    /**
     * Filled by the member request and null until it succeeds; the button click stops with a toast
     * while it is null.
     */
    private DiamondsVipInfo currentDiamondsVipInfo;
    /**
     * One flag is set by the WebView client and the other by the member request; the button
     * becomes visible only when both are true.
     */
    private boolean isWebViewFinish;
    private boolean isHTTFinish;
    // 控制续费类型 1为续费
    private int mVipTag = 0;
    private TextView dredge_now;
    private LoadingLayout mLoadingLayout;
    /**
     * Gift card amount from the card money request, passed to the payment dialog.
     */
    private int mCardMoney;
    /**
     * Token of the newest card money request; see SelectCardMoneyApiAvailable.
     */
    private Object mKeywordsTag;
    private User user;
    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_diamonds_vip);
        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("");
        dredge_now = findViewByID(R.id.dredge_now);
        initWebView();
        initLoadingLayout();
        dredge_now.setOnClickListener(this);
    }

    /**
     * Reloads the card amount on every resume, so the whole chain of requests runs again each time
     * the screen returns.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadCardMoney();
    }

    /**
     * Starts the chain; the card money callback calls loadDiamondsData when the request succeeds.
     */
    private void loadCardMoney() {
        mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading);
        SelectCardMoneyForDiamondsVipApi api = new SelectCardMoneyForDiamondsVipApi(new SelectCardMoneyApiAvailable(this));
        api.execute(new SelectCardMoneyApiCallback(DiamondsVipActivity.this));
    }

    private void loadDiamondsData() {
        // From here on, retry restarts from the member data instead of the card amount, replacing
        // the listener set in initLoadingLayout.
        mLoadingLayout.setRetryListener(new LoadingLayout.OnRetryListener() {
            @Override
            public void retry() {
                loadDiamondsData();
            }
        });
        User currentUser = mData.getUserData().getLoginUser(false);
        // 已登录就去加载服务器数据

        if (currentUser != null) {
            loadMember();
        } else {
            // Without a login the public page is loaded and the button is shown at once, without
            // waiting for isHTTFinish.
            dredge_now.setVisibility(View.VISIBLE);
            mWebView.loadUrl(Host.FANGDONG_MEMBER_URL);
            dredge_now.setText("立即开通");
        }
    }

    private void initLoadingLayout() {
        mLoadingLayout = (LoadingLayout) findViewByID(R.id.loading_layout);
        mLoadingLayout.setRetryListener(new LoadingLayout.OnRetryListener() {
            @Override
            public void retry() {
                loadCardMoney();
            }
        });
    }

    /**
     * JavaScript is enabled and the cache is turned off, so the page is fetched fresh each time;
     * each page title is copied into the support bar.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        mWebView = findViewByID(R.id.webView);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new SimpleWebViewClient());
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        WebChromeClient wvcc = new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                mSupportBar.getTitle().setText(title);
            }
        };
        mWebView.setWebChromeClient(wvcc);
    }

    public static void open(Context context) {
        Intent intent = new Intent(context, DiamondsVipActivity.class);
        context.startActivity(intent);
    }

    /**
     * Back from the bar steps through the WebView history before closing the activity.
     */
    private void isBack() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.supportBarBack:
                isBack();
                break;
            case R.id.dredge_now:
                // 开通 或 续费
                // 是否有网络
                if (!NetworkUtil.hasConnectedActiveNetwork()) {
                    Toast.makeText(getContext(), "当前没有网络，请链接网络后再试", Toast.LENGTH_SHORT).show();
                    return;
                }
                // With a null user the click does nothing further.
                User user = mData.getUserData().getLoginUser(true);
                if (user != null) {

                    if (currentDiamondsVipInfo == null) {
                        ToastUtil.showLong("钻石会员数据为空");
                        return;
                    } else if (currentDiamondsVipInfo.hasBuyNum == currentDiamondsVipInfo.maxBuyNum) {
                        showVipFailDialog("购买钻石会员失败", getString(R.string.vip_fail_dialog_message12));
                        return;
                    }
                    // Kept in a field because onActivityResult later writes into its add dialog.
                    mPayDiamondsVipDialogUtil = new PayDiamondsVipDialogUtil(this, currentDiamondsVipInfo, mVipTag, mCardMoney);
                    mPayDiamondsVipDialogUtil.showDialog();
                }
                break;
        }
    }

    private PayDiamondsVipDialogUtil mPayDiamondsVipDialogUtil;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 10002 and 10003 write into mPayDiamondsVipDialogUtil, so they rely on the payment
        // dialog having been created by an earlier button click.
        if (requestCode == 10001) {
            if (resultCode == RESULT_OK) {
                // 钻石付款成功，进到我钻石界面
                openMyVip();
            }
        } else if (requestCode == 10002) {
            // 选择新卡
            if (resultCode == RESULT_OK) {
                // Falls back to 0 when the extra is absent.
                int type = data.getIntExtra("extra_add_vip_card_type",
                        0);
                mPayDiamondsVipDialogUtil.mAddVipDialog.setCardType(type);
            }
        } else if (requestCode == 10003) {
            if (resultCode == RESULT_OK && data != null) {
                // The send info travels through MainData's temporary store, keyed by the result
                // Intent; a null result is ignored.
                VipCardSendInfo info = (VipCardSendInfo) mData.getTmpMemoryData().removeIntentObject(
                        data, "extra_vip_send_info");
                if (info != null) {
                    mPayDiamondsVipDialogUtil.mAddVipDialog.setAddressInfo(info);
                }
            }
        }
    }


    /**
     * A userPayResp of 0 on return counts as a completed payment. It is set to -1 before
     * navigating, so the same result is acted on only once.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        user = mData.getUserData().getLoginUser(false);
        if (user != null && user.userPayResp == 0) {
            Logx.d("UserRechargeKBActivity#onRestart 微信支付：user not is null && userPayResp is 0");
            user.userPayResp = -1;
            openMyVip();
        }
    }

    /**
     * Opens the certificate screen with argument 2 and closes this screen, so back does not return
     * to the purchase page.
     */
    private void openMyVip() {
        MyVipCertificateActivity.open(getContext(), 2);
        finish();
    }

    /**
     * Hides the button, then starts the member page and the VIP request together; whichever of
     * onLoadShowEnd and onPageFinished runs last shows the button.
     */
    private void loadMember() {
        mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading);
        //加载么数据，先显示webView
        dredge_now.setVisibility(View.GONE);
        mWebView.loadUrl(Host.DIAMONDS_VIP_URL);
        DiamondsVipApi api = new DiamondsVipApi(this);
        // Relies on a logged-in user, which loadDiamondsData checks before calling.
        api.setUserId(mData.getUserData().getLoginUser(false).userId);
        api.execute(new LordMemberLoader(this, new OnLordMemberListener() {

            @Override
            public void onLoadShowEnd(DiamondsVipInfo info) {
                // The info is stored before the flag is set, so the button click can use it.
                // Showing the button waits for the page if it is still loading.
                currentDiamondsVipInfo = info;
                isHTTFinish = true;
                if (isWebViewFinish) {
                    // webView显示完毕
                    dredge_now.setVisibility(View.VISIBLE);
                    mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
                }
                // 设置按钮显示
                if (currentDiamondsVipInfo.hasBuyNum > 0) {
                    // 已经开通金钻了
                    mVipTag = 1;
                    dredge_now.setText("续购钻石会员服务");
                } else {
                    // A hasBuyNum of 0 keeps first-purchase mode; any positive count, for example
                    // 2, selects renewal with mVipTag 1.
                    mVipTag = 0;
                    dredge_now.setText("立即开通");
                }
            }

            @Override
            public void onLoadException(Exception exception) {
                // A failed member request hides the button; retry goes back through
                // loadDiamondsData.
                mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                dredge_now.setVisibility(View.GONE);
            }
        }));
    }

    public interface OnLordMemberListener {
        void onLoadShowEnd(DiamondsVipInfo info);

        void onLoadException(Exception exception);
    }

    /**
     * Ignores its activity argument and reports only through the listener. A missing entity or
     * result is passed on as a failure along with the exception, which may be null.
     */
    private static class LordMemberLoader extends
            ApiRequestSocketUiCallback.UiCallback<DiamondsVipInfo> {
        private OnLordMemberListener onLordMemberListener;

        public LordMemberLoader(DiamondsVipActivity mContext, OnLordMemberListener onLordMemberListener) {
            this.onLordMemberListener = onLordMemberListener;
        }

        @Override
        protected void onShowEnd(ApiResponse<DiamondsVipInfo> result, Exception exception,
                                 SocketApiResponse.SARespFrom from) {
            super.onShowEnd(result, exception, from);
            if (exception == null && result != null
                    && result.getEntity() != null && result.getEntity().result != null) {
                DiamondsVipInfo info = result.getEntity().result;
                onLordMemberListener.onLoadShowEnd(info);
            } else {
                onLordMemberListener.onLoadException(exception);
            }
        }
    }

    /**
     * Holds the activity weakly, so a result that arrives after the activity is gone is dropped.
     */
    private static class SelectCardMoneyApiCallback extends ApiRequestSocketUiCallback.UiCallback<SimpleResult> {

        private WeakObject<DiamondsVipActivity> mActivity;

        public SelectCardMoneyApiCallback(DiamondsVipActivity activity) {
            mActivity = WeakObject.create(activity);
            setFlagShow(7);
        }

        private DiamondsVipActivity getDiamondsVipActivity() {
            return mActivity == null ? null : mActivity.get();
        }

        @Override
        protected void onShowEnd(ApiResponse<SimpleResult> result, Exception exception,
                                 SocketApiResponse.SARespFrom from) {
            DiamondsVipActivity activity = getDiamondsVipActivity();
            if (activity != null) {
                // A status code of 0 counts as success; the entity's result is then read without
                // further checks.
                if (result != null && result.getStatusCode() == 0) {
                    int cardMoney = result.getEntity().result.giftCard;
                    activity.mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
                    activity.mCardMoney = cardMoney;
                    // 获取卡金额数据，加载钻石会员数据
                    activity.loadDiamondsData();
                } else {
                    // An exception and a non-zero status show different toasts; both leave the
                    // loading layout in its failed state.
                    if (exception != null)
                        Toast.makeText(activity, "获取数据异常~", Toast.LENGTH_SHORT).show();
                    else
                        Toast.makeText(activity, "获取数据失败~", Toast.LENGTH_SHORT).show();
                    activity.mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                }
            }
        }

    }

    /**
     * Each new request writes its own token into the activity, so an older request reports
     * unavailable once a newer one has started. Every request reports unavailable once the weakly
     * held activity is gone.
     */
    private static class SelectCardMoneyApiAvailable extends WeakAvailable {

        private Object mKeywordsTag = new Object();

        public SelectCardMoneyApiAvailable(DiamondsVipActivity activity) {
            super(activity);
            activity.mKeywordsTag = mKeywordsTag;
        }

        @Override
        public boolean isAvailable() {
            if (super.isAvailable()) {
                DiamondsVipActivity activity = (DiamondsVipActivity) getObject();
                return activity != null && mKeywordsTag == activity.mKeywordsTag;
            }
            return false;
        }

    }


    /**
     * An inner class, so it can update the activity's flags and loading layout directly.
     */
    class SimpleWebViewClient extends WebViewClient {
        private boolean mLoadFailed;

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            // 返回值是true的时候控制去WebView打开，为false调用系统浏览器或第三方浏览器去打开
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Cleared at each page start, so one failed load does not mark later pages as failed.
            mLoadFailed = false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // An error during the load leaves isWebViewFinish false, so the button stays hidden
            // until a page loads without error.
            isWebViewFinish = !mLoadFailed;
            if (isHTTFinish && isWebViewFinish) {
                dredge_now.setVisibility(View.VISIBLE);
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

    /**
     * Shows a dialog with the given title and message; its only button cancels it.
     */
    private void showVipFailDialog(final String title, final String message) {
        FreeDialog dialog = new FreeDialog(getContext(), R.layout.dialog_vip_fail) {
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);

                TextView titleText = findViewByID(R.id.title);
                titleText.setText(title);

                TextView messageText = findViewByID(R.id.message);
                messageText.setText(message);

                View btnOk = findViewById(R.id.btnOk);
                btnOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancel();
                    }
                });
            }
        };
        dialog.show();
    }
}
