/*
 * Shows the landlord membership web page and, for a logged-in user, fetches that user's membership
 * info from LandLordMemberApi at the same time. The "立即开通" button stays hidden until both the page
 * and the data have arrived, using the isHTTFinish and isWebViewFinish flags, so whichever
 * finishes second reveals it. The fetched info sets mVipTag and the button text (first purchase or
 * renewal). Tapping the button opens a PayMemberDialogUtil payment dialog. Results from screens
 * launched with request codes 10002 and 10003 are passed back into that dialog's mAddVipDialog.
 */
package com.quavozo.app.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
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
import com.quavozo.app.api.impl.LandLordMemberApi;
import com.quavozo.app.api.impl.entity.LandLordMemberInfo;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.api.impl.entity.VipCardSendInfo;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.util.PayMemberDialogUtil;
import com.quavozo.app.util.ToastUtil;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;

import java.lang.ref.WeakReference;

import support.vx.app.SupportBar;
import support.vx.util.NetworkUtil;
import support.vx.widget.FreeDialog;

/**
 * 房东会员
 */
public class LandLordMemberActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Shared singleton that supplies the logged-in user and the temp-memory store used in
     * onActivityResult.
     */
    private MainData mData = (MainData) MainData.getInstance();

    SupportBar mSupportBar;
    private WebView mWebView;
    private LoadingLayout mLoadingLayout;
    private TextView dredge_now;//立即开通
    private View supportBarBack;

    private PayMemberDialogUtil payMemberDialogUtil;
    /**
     * Null until the first successful member load; while it is null the pay button only shows a
     * toast and opens no dialog.
     */
    private LandLordMemberInfo currentLandLordMemberInfo;
    //   是否为续费 1为续费,0为第一次
    private int         mVipTag  = 0;
    /**
     * Set by the member-info success callback and paired with isWebViewFinish to decide when the
     * button and success state appear.
     */
    private boolean     isHTTFinish;
    /**
     * Set once the page finishes loading without an error; whichever of the two flags is set
     * second reveals the button.
     */
    private boolean     isWebViewFinish;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.landlord_member);

        mSupportBar = new SupportBar(this);
        // Cleared here so no stale text shows; the WebChromeClient later puts the page's own title
        // in.
        mSupportBar.getTitle().setText("");
        dredge_now=(TextView)findViewByID(R.id.dredge_now);

        // initWebView must run before initLoadingLayout because it is what assigns mLoadingLayout;
        // swapping them would call setRetryListener on null.
        initWebView();

        initLoadingLayout();

        dredge_now.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        // Runs every time the activity returns to the foreground, so both the page and the
        // membership data are fetched again each time.
        super.onResume();
        User currentUser = mData.getUserData().getLoginUser(false);
        if (currentUser != null) {
            loadMember();
        } else {
            // Without a user there is no userId to query, so the button is shown at once and keeps
            // the first-purchase text.
            dredge_now.setVisibility(View.VISIBLE);
            mWebView.loadUrl(Host.FANGDONG_MEMBER_URL);
            dredge_now.setText("立即开通");
        }
    }

    private void initLoadingLayout() {
        mLoadingLayout.setRetryListener(new LoadingLayout.OnRetryListener() {
            @Override
            public void retry() {
                // Retry reruns the whole onResume path, which repeats the login check, the page
                // load and the API call.
                onResume();
            }
        });
    }


    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        mWebView = (WebView) findViewByID(R.id.webView);
        mLoadingLayout = (LoadingLayout) findViewByID(R.id.loading_layout);

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new SimpleWebViewClient());
        // LOAD_NO_CACHE makes every load fetch the page again instead of reusing a cached copy.
        mWebView.getSettings().setCacheMode(android.webkit.WebSettings.LOAD_NO_CACHE);
        final WebChromeClient wvcc = new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                mSupportBar.getTitle().setText(title);
            }
        };
        mWebView.setWebChromeClient(wvcc);
    }

    public static void open(Context context, String webViewWebTitle) {
        Intent intent = new Intent(context, LandLordMemberActivity.class);
        intent.putExtra("extra_web_view_web_title", webViewWebTitle);
        context.startActivity(intent);
    }

    /**
     * Steps back through the WebView history first and finishes the activity only when there is
     * nothing to go back to.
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
                // Without a connected network the click ends with a toast, before any login or
                // data check.
                if (!NetworkUtil.hasConnectedActiveNetwork()) {
                    Toast.makeText(getContext(), "当前没有网络，请链接网络后再试", Toast.LENGTH_SHORT).show();
                    break;
                }
                User user = mData.getUserData().getLoginUser(true);
                // A null user ends the click with no further action.
                if(user != null) {
                    if(currentLandLordMemberInfo == null) {
                        ToastUtil.showLong("房东会员数据为空");
                        break;
                    }

                    // Equality means the purchase limit is reached, e.g. maxBuyNum 3 and hasBuyNum
                    // 3 shows the failure dialog and no payment dialog.
                    if (currentLandLordMemberInfo.hasBuyNum == currentLandLordMemberInfo.maxBuyNum) {
                        showVipFailDialog(getString(R.string.vip_fail_dialog_message8));
                        break;
                    }

                    // A new dialog helper is built on each click and replaces the field, so
                    // onActivityResult always talks to the most recent one.
                    payMemberDialogUtil = new PayMemberDialogUtil(this,currentLandLordMemberInfo, mVipTag,200);
                    payMemberDialogUtil.showDialog();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both cases write into payMemberDialogUtil.mAddVipDialog, so they rely on a pay dialog
        // having been opened by an earlier click.
        switch (requestCode) {
            case 10002:
                if (resultCode == RESULT_OK) {
                    // Falls back to card type 0 when the extra is missing.
                    int type_vip = data.getIntExtra("extra_add_vip_card_type", 0);
                    payMemberDialogUtil.mAddVipDialog.setCardType(type_vip);
                }
                break;
            case 10003:
                if (resultCode == RESULT_OK && data != null) {
                    // Fetches the send info from the temp-memory store using the intent key; a
                    // null result leaves the dialog unchanged.
                    VipCardSendInfo vipCardSendInfo = (VipCardSendInfo) mData.getTmpMemoryData().removeIntentObject(data, "extra_vip_send_info");
                    if (vipCardSendInfo != null) {
                        payMemberDialogUtil.mAddVipDialog.setAddressInfo(vipCardSendInfo);
                    }
                }
                break;
        }
    }

    /**
     * Tracks whether the current load hit an error, so onPageFinished can tell a good finish from
     * a failed one.
     */
    class SimpleWebViewClient extends WebViewClient {
        private boolean mLoadFailed;

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Keeps every link navigation inside this WebView.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Reset at the start of each load so an error from an earlier load does not mark this
            // one as failed.
            mLoadFailed = false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // A failed load leaves the flag false and the button hidden. If the load succeeds
            // after the member data has already arrived, this is where the button appears.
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
            // The failed state exposes the loading layout's retry, which reruns onResume.
            mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
            Toast.makeText(getContext(), description, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Hands the response to the listener: only a response whose entity and result are both
     * non-null counts as success. Anything else goes to onLoadException, and the exception passed
     * there may be null.
     */
    private static class LordMemberLoader extends ApiRequestSocketUiCallback.UiCallback<LandLordMemberInfo> {
        private WeakReference<LandLordMemberActivity> mActivityRef;
        private OnLordMemberListener onLordMemberListener;
        public LordMemberLoader(LandLordMemberActivity mContext ,OnLordMemberListener onLordMemberListener) {
            mActivityRef = new WeakReference<LandLordMemberActivity>(mContext);
            this.onLordMemberListener = onLordMemberListener;
        }
        @Override
        protected void onShowEnd(ApiResponse<LandLordMemberInfo> result, Exception exception, SocketApiResponse.SARespFrom from) {
            super.onShowEnd(result, exception, from);
            if (exception == null && result != null && result.getEntity() != null&&result.getEntity().result != null) {
                LandLordMemberInfo landLordMemberInfo = result.getEntity().result;
                onLordMemberListener.onLoadShowEnd(landLordMemberInfo);
            } else {
                onLordMemberListener.onLoadException(exception);
            }
        }

    }

    public  interface  OnLordMemberListener{
        void onLoadShowEnd(LandLordMemberInfo landLordMemberInfo);
        void onLoadException(Exception exception);
    }
    /**
     * Requires a logged-in user, because it reads userId directly; onResume checks for one before
     * calling it. It resets the screen to loading, hides the button, and starts the page load and
     * the API request together.
     */
    private void loadMember() {
        mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading);
        dredge_now.setVisibility(View.GONE);
        mWebView.loadUrl(Host.FANGDONG_MEMBER_URL);
        LandLordMemberApi api = new LandLordMemberApi(this);
        api.setUserId(mData.getUserData().getLoginUser(false).userId);
        api.execute(new LordMemberLoader(this, new OnLordMemberListener() {
            @Override
            public void onLoadShowEnd(LandLordMemberInfo landLordMemberInfo) {
                LandLordMemberActivity.this.currentLandLordMemberInfo = landLordMemberInfo;
                isHTTFinish = true;
                // If the page has already finished, the button is revealed here; otherwise
                // onPageFinished reveals it later.
                if (isWebViewFinish) {
                    dredge_now.setVisibility(View.VISIBLE);
                    mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
                }

                // For example, hasBuyNum 0 gives mVipTag 0 and the first-purchase text, while
                // hasBuyNum 2 gives mVipTag 1 and the renewal text. The tag is later passed to
                // PayMemberDialogUtil.
                if (currentLandLordMemberInfo.hasBuyNum <= 0) {  // 房东会员 已结买1次以上就进入续费
                    mVipTag = 0;
                    dredge_now.setText("立即开通");
                } else {
                    mVipTag = 1;
                    dredge_now.setText("续购房东会员服务");
                }

            }
            @Override
            public void onLoadException(Exception exception) {
                // A failed load keeps the button hidden and shows the layout's retry.
                mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                dredge_now.setVisibility(View.GONE);
            }
        }));

    }

    /**
     * Builds the dialog from a layout; the message is set once the dialog's views exist in
     * onCreate, and the OK button just cancels the dialog.
     */
    private void showVipFailDialog(final String  message) {
        FreeDialog dialog = new FreeDialog(getContext(), R.layout.dialog_vip_fail) {
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                TextView messageText = (TextView) findViewByID(R.id.message);
                messageText.setText(message);
                View btnOk = findViewById(R.id.btnOk);
                btnOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        cancel();
                    }
                });
            }
        };
        dialog.show();
    }
}
