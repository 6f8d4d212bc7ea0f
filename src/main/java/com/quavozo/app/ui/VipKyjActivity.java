/*
 * Shows a membership web page in a WebView and drives it from native code. On every resume it
 * reads a stored like flag, asks the server which membership kinds the user holds, maps that to a
 * tier of 100 or 300, fetches the member details, and from them builds both the page URL and the
 * bottom button. The page calls back through a JavaScript bridge to share, like, comment or start
 * a purchase, and a finished purchase ends in openMyVip. The refund path runs from the button
 * through deposit and exitMoney to depositSucess. Network callbacks are static nested classes that
 * hold the activity weakly and write its views and fields directly.
 */
package com.quavozo.app.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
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
import com.quavozo.app.api.impl.SelectCardMoneyForDiamondsVipApi;
import com.quavozo.app.api.impl.SpecialPraiseApi;
import com.quavozo.app.api.impl.VipTypeApi;
import com.quavozo.app.api.impl.VipkyjApi;
import com.quavozo.app.api.impl.entity.SimpleResult;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.api.impl.entity.VipCardSendInfo;
import com.quavozo.app.api.impl.entity.VipKyj;
import com.quavozo.app.api.impl.entity.VipType;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.ui.RecommendOpenKyjVipActivity.OnLordMemberListener;
import com.quavozo.app.util.DateUtil;
import com.quavozo.app.util.MD5UtilAPP;
import com.quavozo.app.util.ShareMessage;
import com.quavozo.app.util.SimpleTextDialog;
import com.quavozo.app.util.ToastUtil;
import com.quavozo.app.util.VipKyjDialogUtil;
import com.quavozo.app.util.api.SpecialCommentApiUtil;
import com.quavozo.app.util.sapi.DataLoaderGoBackUtil;
import com.quavozo.app.util.sapi.SubmitDataLoaderDialog;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;
import com.umeng.socialize.utils.Log;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.WeakAvailable;
import support.vx.lang.WeakObject;
import support.vx.util.EmptyUtil;
import support.vx.util.ExceptionUtil;

/**
 * Implements OnClickListener only for the toolbar back view; onClick's switch ignores any other
 * view.
 */
public class VipKyjActivity extends BaseActivity implements View.OnClickListener {
    /**
     * These views belong to this instance, and VipTypeLoader reaches them through its activity
     * reference.
     */
    private TextView dredge_now;
    private SupportBar mSupportBar;
    /**
     * Starts at the gift-card constant and is overwritten with the giftCard value that
     * SelectCardMoneyApiCallback receives.
     */
    private int mCardMoney = VipGiftCardListActivity.KYJ_VIP_CARD;
    /**
     * Token of the newest card-money request; SelectCardMoneyApiAvailable compares its own token
     * with this field to decide whether it still counts.
     */
    private Object mKeywordsTag;
    private WebView mWebView;
    /**
     * mainData and mData both come from MainData.getInstance(); openMyVip uses mainData, and
     * everything else uses mData.
     */
    private MainData mainData = (MainData) MainData.getInstance();
    private LoadingLayout mLoadingLayout;
    private View supportBarBack;
    /**
     * Member details from the last successful VipkyjApi reply. isShowButton always dereferences
     * it, and loadWebView does so whenever a user is logged in, so it must be loaded before either
     * runs on those paths.
     */
    private VipKyj currentDiamondsVipInfo;
    /**
     * Holds either an empty string or the clickLike query fragment; loadPraiseStatus sets it and
     * loadWebView appends it to every URL it builds.
     */
    private String mClickLikeParam;
    private SimpleTextDialog mDialog;
    private VipKyjDialogUtil mPayDiamondsVipDialogUtil;
    private String mCardType;
    private User user;
    /**
     * Purchase type last requested by the page through buyVip; openMyVip passes it to the success
     * screen.
     */
    private int mType;
    private MainData mData = (MainData) MainData.getInstance();

    /**
     * The WebView and the loading view must exist before onResume runs, because onResume reloads
     * both.
     */
    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_diamonds_vip);
        mSupportBar = new SupportBar(this);
        // The title starts blank; onReceivedTitle and onPageFinished fill it from the page.
        mSupportBar.getTitle().setText("");
        dredge_now = (TextView) findViewByID(R.id.dredge_now);
        initWebView();
        initLoadingLayout();

        supportBarBack = findViewById(R.id.supportBarBack);
        supportBarBack.setOnClickListener(this);
    }

    /**
     * Runs on first show and after returning from any other screen, so membership state and page
     * are fetched again each time. SpecialPariseLoader also calls it directly after a successful
     * like.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Must come before loadDiamondsData so that URLs built later see the current like flag.
        loadPraiseStatus();
        loadDiamondsData();
    }

    private void loadPraiseStatus() {
        // Any non-empty value stored under key "20" in the comment_type preferences counts as
        // already liked. For example, a stored "x" gives "&clickLike=true", while a missing key
        // falls back to the empty default and adds nothing.
        String commentType = getSharedPreferences("comment_type", Context.MODE_PRIVATE).getString("20", "");
        if (!EmptyUtil.isEmpty(commentType)) {
            mClickLikeParam = "&clickLike=true";
        } else {
            mClickLikeParam = "";
        }
    }

    /**
     * Shows the loading state and asks for the card money. The Available object registers a fresh
     * token in mKeywordsTag, so an older overlapping request reports itself unavailable.
     */
    private void loadCardMoney() {
        mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading);
        SelectCardMoneyForDiamondsVipApi api = new SelectCardMoneyForDiamondsVipApi(new SelectCardMoneyApiAvailable(this));
        api.execute(new SelectCardMoneyApiCallback(this));
    }

    private void loadDiamondsData() {
        // Replaces the retry listener set in initLoadingLayout, so from here on a retry re-runs
        // this method instead of loadCardMoney.
        mLoadingLayout.setRetryListener(new LoadingLayout.OnRetryListener() {
            @Override
            public void retry() {
                loadDiamondsData();
            }
        });
        // Logged in: VipTypeLoader fetches the membership flags and continues either to loadMember
        // or to the non-member page.
        if (mData.getUserData().isUserLogin()) {
            new VipKyjActivity.VipTypeLoader(this, mData.getUserData().getLoginUser(false).userId).execute();
        } else {
            // Logged out: the page loads in its guest form, and the button gets the join text and
            // a login click but stays hidden.
            mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading);
            dredge_now.setText(getResources().getString(R.string.kyjVipBtn1));
            dredge_now.setVisibility(View.GONE);
            loadWebView("");
            dredge_now.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Called only for its effect; the returned user is discarded.
                    mData.getUserData().getLoginUser(true);
                }
            });
        }
    }


    private void initLoadingLayout() {
        // The first retry fetches card money; loadDiamondsData later swaps this listener for its
        // own.
        mLoadingLayout = (LoadingLayout) findViewByID(R.id.loading_layout);
        mLoadingLayout.setRetryListener(new LoadingLayout.OnRetryListener() {
            @Override
            public void retry() {
                loadCardMoney();
            }
        });
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        mWebView = (WebView) findViewByID(R.id.webView);
        // JavaScript must be on for the page to reach the VipShare bridge. LOAD_NO_CACHE makes
        // every load go to the network instead of the WebView cache.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new SimpleWebViewClient());
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        // Sets the toolbar title as soon as the page reports one; onPageFinished sets it again
        // from view.getTitle().
        WebChromeClient wvcc = new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                mSupportBar.getTitle().setText(title);
            }

        };
        mWebView.setWebChromeClient(wvcc);
        // Page scripts reach AndroidJavaScript as the global object VipShare. The WebView calls
        // its annotated methods on a background thread, not the UI thread.
        mWebView.addJavascriptInterface(new VipKyjActivity.AndroidJavaScript(VipKyjActivity.this), "VipShare");
    }

    /**
     * Keeps navigation inside the WebView only for the app's own hosts. It also tracks whether the
     * current load failed, so a later onPageFinished does not overwrite the failed status.
     */
    class SimpleWebViewClient extends WebViewClient {
        /**
         * Reset at each page start and set by onReceivedError during that load.
         */
        private boolean mLoadFailed;
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true for every URL means the WebView never navigates on its own. App pages
            // are loaded explicitly here, and any other URL goes to whatever app handles
            // ACTION_VIEW; if no app handles it, the link is logged and dropped.
            if (isAppPage(url)) {
                view.loadUrl(url);
            } else {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    Logx.d("VipKyjActivity#shouldOverrideUrlLoading no activity for " + url);
                }
            }
            return true;
        }

        /**
         * Accepts only http or https URLs whose host equals, ignoring case, the host of
         * KYJ_VIP_URL or of the PHP address. For example, a tel: link has no host and returns
         * false, while an https link on the PHP host returns true.
         */
        private boolean isAppPage(String url) {
            if (url == null) {
                return false;
            }
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            String host = uri.getHost();
            if (host == null || !("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))) {
                return false;
            }
            return host.equalsIgnoreCase(Uri.parse(Host.KYJ_VIP_URL).getHost())
                    || host.equalsIgnoreCase(Uri.parse(Host.getPHPAddress()).getHost());
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            mLoadFailed = false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The loading view reports success on every page finish without a load error,
            // including pages reached by links.
            if (!mLoadFailed) {
                mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
            }
            mSupportBar.getTitle().setText(view.getTitle());
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Set before the status change, so an onPageFinished for the same load keeps the
            // failed state.
            mLoadFailed = true;
            mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
            // Shows the WebView's own error description text unchanged.
            Toast.makeText(getContext(), description, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Each method here is invoked by the page's script, never by the app itself.
     */
    class AndroidJavaScript {
        Context context;

        public AndroidJavaScript(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void share() {
            // startShare is posted to the UI thread; the other bridge methods do their work
            // directly on the bridge thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    startShare();
                }
            });
        }

        @JavascriptInterface
        public void clickLike() {
            // Each like builds a new loader. On success it stores the like in preferences and
            // calls onResume, which rebuilds the page with the like flag.
            new SpecialPariseLoader(VipKyjActivity.this, SpecialCommentApiUtil.getCommentSourceType("extra_comment_kyj_vip") + "").execute();
        }

        @JavascriptInterface
        public void publishComment() {
            // The comment screen opens only when getLoginUser(true) returns a user. Both comment
            // methods pass the same source type that clickLike sends.
            if (mData.getUserData().getLoginUser(true) != null) {
                Intent intent = new Intent(VipKyjActivity.this, PublishCommentActivity.class);
                intent.putExtra("extra_comment_source_type_key", SpecialCommentApiUtil.getCommentSourceType("extra_comment_kyj_vip") + "");
                startActivity(intent);
            }
        }

        @JavascriptInterface
        public void moreComment() {
            Intent intent = new Intent(VipKyjActivity.this, SpecialCommentListActivity.class);
            intent.putExtra("extra_comment_source_type_key", SpecialCommentApiUtil.getCommentSourceType("extra_comment_kyj_vip") + "");
            startActivity(intent);
        }

        @JavascriptInterface
        public void buyVip(final int type) {
            // Does nothing when no user is logged in. When one is, user is assumed non-null, and
            // the type is kept in mType for openMyVip.
            final User user = mData.getUserData().getLoginUser(true);
            if (!mData.getUserData().isUserLogin()) {
            } else {
                mType = type;
                // Mode 0 goes to users with neither isSuperVip nor isReturn, and mode 4 to anyone
                // with either flag; type is passed through unchanged in both cases.
                if (!user.isSuperVip && !user.isReturn) {// 不是会员,也不是回款中会员
                    RecommendOpenKyjVipActivity.open(VipKyjActivity.this, 0, type);
                } else { // 是会员或者回款中的会员
                    RecommendOpenKyjVipActivity.open(VipKyjActivity.this, 4, type);
                }
            }
        }
    }

    /**
     * Needs a logged-in user, because the share URL embeds the MD5 of that user's mobile taken
     * from getLoginUser(false).
     */
    private void startShare() {
        ShareMessage message = new ShareMessage(getContext());
        message.setShareTitle(getResources().getString(R.string.VipShareTitle));
        message.setShareMessage(getResources().getString(R.string.recommend_kyj_vip));
        // The image and share paths are appended directly to getPHPAddress() with no separator
        // added.
        message.setShareImageUrl(Host.getPHPAddress() + "static/Resource/ServerImg/success.jpg");
        message.setShareUrl(Host.getPHPAddress() + "index.php/sz/index?mobile=" + MD5UtilAPP.md5Mobile(mData.getUserData().getLoginUser(false).mobile));
        message.startShare(true);
    }

    /**
     * Handles the card-money reply. It holds the activity weakly, so a slow reply does not keep a
     * closed screen alive, and it returns early once the activity has been collected.
     */
    private static class SelectCardMoneyApiCallback extends ApiRequestSocketUiCallback.UiCallback<SimpleResult> {
        private WeakObject<VipKyjActivity> mActivity;

        public SelectCardMoneyApiCallback(VipKyjActivity activity) {
            mActivity = WeakObject.create(activity);
            setFlagShow(7);
        }

        private VipKyjActivity getDiamondsVipActivity() {
            return mActivity == null ? null : mActivity.get();
        }

        @Override
        protected void onShowEnd(ApiResponse<SimpleResult> result, Exception exception, SocketApiResponse.SARespFrom from) {
            VipKyjActivity activity = getDiamondsVipActivity();
            if (activity == null) {
                return;
            }

            // Status 0 means success: giftCard replaces mCardMoney and the membership flow
            // restarts through loadDiamondsData. An exception and a non-zero status both mark the
            // view failed but show different toasts.
            if (result != null && result.getStatusCode() == 0) {
                int cardMoney = result.getEntity().result.giftCard;
                activity.mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
                activity.mCardMoney = cardMoney;
                activity.loadDiamondsData();
            } else if (exception != null) {
                Toast.makeText(activity, "获取数据异常~", Toast.LENGTH_SHORT).show();
                activity.mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
            } else {
                Toast.makeText(activity, "获取数据失败~", Toast.LENGTH_SHORT).show();
                activity.mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
            }
        }
    }

    /**
     * Each new instance writes its own token into the activity, so only the newest instance
     * matches. For example, if request A is followed by request B, A's token no longer equals
     * activity.mKeywordsTag and A reports unavailable.
     */
    private static class SelectCardMoneyApiAvailable extends WeakAvailable {
        private Object mKeywordsTag = new Object();

        public SelectCardMoneyApiAvailable(VipKyjActivity activity) {
            super(activity);
            activity.mKeywordsTag = mKeywordsTag;
        }

        @Override
        public boolean isAvailable() {
            // Besides the base check, requires the weak referent to still exist; the casts assume
            // that referent is a VipKyjActivity.
            return super.isAvailable()
                    && ((VipKyjActivity) getObject()) != null
                    && (mKeywordsTag == ((VipKyjActivity) getObject()).mKeywordsTag);
        }
    }

    /**
     * Passes no extras; all screen state is loaded on resume.
     */
    public static void open(Context context) {
        Intent intent = new Intent(context, VipKyjActivity.class);
        context.startActivity(intent);
    }

    /**
     * Handles back for both the toolbar and the system key. With no WebView history, or on the
     * page carrying the fixed join title, the screen closes. Otherwise the start page is rebuilt
     * from the current login state.
     */
    private void isBack() {
        if (mWebView != null && mWebView.canGoBack()) {
            if ("加入快有家会员".equals(mWebView.getTitle())) {
                finish();
            } else {
                // Pages are never stepped back one at a time: history is dropped and the start
                // page is chosen the same way loadDiamondsData chooses it.
                mWebView.clearHistory();
                if (mData.getUserData().isUserLogin()) {
                    new VipKyjActivity.VipTypeLoader(this, mData.getUserData().getLoginUser(false).userId).execute();
                } else {
                    loadWebView("");
                }
            }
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
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 10001 with RESULT_OK completes a purchase through openMyVip; any other result
        // code is ignored.
        if (requestCode == 10001) {
            if (resultCode == RESULT_OK) {
                openMyVip();
            }
        } else if (requestCode == 10002) {// 更换会员类型
            if (resultCode == Activity.RESULT_OK) {
                // The type defaults to 0 when the extra is missing. data is read without a null
                // check, so a RESULT_OK reply on this request has to carry an intent.
                int type = data.getIntExtra("extra_add_vip_card_type", 0);
                mPayDiamondsVipDialogUtil.mAddVipDialog.setCardType(type);
            }
        } else if (requestCode == 10003) {// 有会员单位地址
            if (resultCode == Activity.RESULT_OK && data != null) {
                // The send info travels through MainData's temporary store keyed by the returned
                // intent; a null result leaves the dialog unchanged.
                VipCardSendInfo info = mData.getTmpMemoryData().removeIntentObject(data, "extra_vip_send_info");
                if (info != null) {
                    mPayDiamondsVipDialogUtil.mAddVipDialog.setAddressInfo(info);
                }
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // A userPayResp of 0 on the shared login user triggers openMyVip. The field is set to -1
        // first, so a later restart does not open the success screen again.
        user = mData.getUserData().getLoginUser(false);
        if (user != null && user.userPayResp == 0) {
            Logx.d("UserRechargeKBActivity#onRestart 微信支付：user not is null && userPayResp is 0");
            user.userPayResp = -1;
            openMyVip();
        }
    }

    /**
     * Marks the cached user as a member locally, with no server round trip. It then notifies
     * settings listeners, opens the success screen with the type from buyVip, and closes this
     * screen.
     */
    private void openMyVip() {
        mainData.getUserData().getLoginUser(false).isSuperVip = true;
        mainData.getUserData().notifySettingsChanged();
        VipKyjSuccessActivity.open(getContext(),mType);
        finish();
    }

    /**
     * Fetches which membership kinds the user holds and picks a tier. It serves as both the API's
     * Available and its UI callback, holds the activity weakly, and is single-use: execute throws
     * while a load is running and returns at once after a successful one.
     */
    private static class VipTypeLoader extends ApiRequestSocketUiCallback.UiCallback<VipType> implements Available {

        private WeakReference<VipKyjActivity> mSupportActivityRef;
        private boolean mIsLoading;
        private boolean mIsLoadSuccess;
        private String userID;

        public VipTypeLoader(VipKyjActivity activity, String userID) {
            setFlagShow(7);
            mSupportActivityRef = new WeakReference<VipKyjActivity>(activity);
            this.userID = userID;
        }

        private VipKyjActivity getSupportActivity() {
            return mSupportActivityRef == null ? null : mSupportActivityRef.get();
        }

        public void execute() {
            synchronized (this) {
                if (mIsLoading) {
                    // IllegalAccessError is an Error rather than an Exception, so an ordinary
                    // catch (Exception) block will not catch it.
                    throw new IllegalAccessError("加载已经发起，并且没有结束");
                }
                if (mIsLoadSuccess) {
                    return;
                }
                mIsLoading = true;
            }
            load();
        }

        /**
         * Only onShowEnd calls this, and only when the activity is alive and the failure was not a
         * network one. After a network failure mIsLoading stays true, which is why both callers
         * create a fresh loader every time.
         */
        private void notifyLoadEnd(boolean success) {
            synchronized (this) {
                if (!mIsLoading) {
                    throw new IllegalStateException("已经加载结束或者尚未开始");
                }
                mIsLoadSuccess = success;
                mIsLoading = false;
            }
        }

        private void load() {
            startAssestApi();
        }

        private void startAssestApi() {
            VipKyjActivity fragment = getSupportActivity();
            if (fragment != null) {
                // Switches to loading before sending. If the activity is gone, nothing is sent and
                // mIsLoading stays set.
                fragment.mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading);
                VipTypeApi api = new VipTypeApi(this);
                api.setUseId(userID);
                api.execute(this);
            }
        }

        @Override
        public boolean isAvailable() {
            // Allows the request only while the activity still exists and reports itself
            // available.
            VipKyjActivity activity = mSupportActivityRef.get();
            return activity != null && activity.isAvailable();
        }

        @Override
        protected void onShowEnd(ApiResponse<VipType> result, Exception exception, SocketApiResponse.SARespFrom from) {
            if (ExceptionUtil.isNetworkException(exception)) {
                ToastUtil.showShort("网络连接失败");
                VipKyjActivity failedActivity = getSupportActivity();
                if (failedActivity != null) {
                    failedActivity.mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                }
            } else {
                VipKyjActivity activity = getSupportActivity();
                if (activity != null) {

                    // Success needs an OK result carrying an entity; an OK result with no entity
                    // leaves the loading view as it was. The arrays reach isKyjVip in the order
                    // vipSate, then vipReturn.
                    if (result != null && result.isOk()) {
                        ApiResponse.Entity<VipType> entity = result.getEntity();
                        if (entity != null) {
                            boolean[] vipReturn = entity.result.vipReturn;
                            boolean[] vipSate = entity.result.vipSate;

                            activity.mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
                            int kyjVip = activity.isKyjVip(vipSate, vipReturn);
                            // Tier mapping: -1 loads the non-member page directly with a fixed
                            // clickLike flag; 1, 2 and 5 load tier 100; 3, 4 and 6 load tier 300;
                            // any other value does nothing.
                            switch (kyjVip) {
                                case -1://不是会员
                                    activity.mWebView.loadUrl(Host.KYJ_VIP_URL + "&clickLike=true");
                                    activity.dredge_now.setVisibility(View.GONE);
                                    break;
                                case 1:
                                    activity.loadMember(100);
                                    break;
                                case 2:
                                    activity.loadMember(100);
                                    break;
                                case 3:
                                    activity.loadMember(300);
                                    break;
                                case 4:
                                    activity.loadMember(300);
                                    break;
                                case 5:
                                    activity.loadMember(100);
                                    break;
                                case 6:
                                    activity.loadMember(300);
                                    break;
                                default:
                                    break;
                            }
                        }
                    } else {
                        activity.mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                    }
                    // Records success whenever there was no exception, even when the result itself
                    // was not OK.
                    notifyLoadEnd(exception == null);
                }
            }
        }
    }


    /**
     * Fetches member details for a tier. Tier 300 sends vipType "1" and tier 100 sends null. On
     * success the details are stored, the button is rebuilt, and the page URL ends in "dollar="
     * plus the tier, e.g. dollar=300.
     */
    private void loadMember(final int type) {

        mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading);
        dredge_now.setVisibility(View.GONE);
        VipkyjApi api = new VipkyjApi(this);
        api.setUserId(mData.getUserData().getLoginUser(false).userId);
        if (type == 300) {
            api.setVipType("1");
        } else {
            api.setVipType(null);
        }
        api.execute(new LordMemberLoader(this, new OnLordMemberListener() {

            @Override
            public void onLoadShowEnd(VipKyj DiamondsVipInfo) {
                // currentDiamondsVipInfo must be set before isShowButton and loadWebView, since
                // both read it.
                currentDiamondsVipInfo = DiamondsVipInfo;
                // Hidden first; isShowButton then decides the final visibility.
                dredge_now.setVisibility(View.GONE);
                isShowButton(type);
                loadWebView(type + "");
            }

            @Override
            public void onLoadException(Exception exception) {
                mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                dredge_now.setVisibility(View.GONE);
            }
        }));

    }

    /**
     * Builds the page URL from the login state and getVipStatusType(). Status 1 adds state and
     * isBuy; 2 or 3 also add time; 4 adds avg but no isBuy; any other status adds only isBuy.
     * Every logged-in branch ends with dollar=type.
     */
    private void loadWebView(String type) {
        if (mData.getUserData().isUserLogin()) {
            // Precondition: when a user is logged in, currentDiamondsVipInfo is non-null.
            if (currentDiamondsVipInfo.getVipStatusType() == 1) {
                // 是会员
                mWebView.loadUrl(Host.KYJ_VIP_URL + "&state=true" + mClickLikeParam + "&isBuy=true&dollar=" + type);
            } else if (currentDiamondsVipInfo.getVipStatusType() == 2 || currentDiamondsVipInfo.getVipStatusType() == 3) {
                //退款中或回款会员
                String tims = DateUtil.format(new Date(currentDiamondsVipInfo.vipStartTime)) + ",";
                // time holds the formatted start date followed by each returnTimes entry, comma
                // separated. For example, entries r1 and r2 give start,r1,r2, while a null or
                // empty list leaves the start date with a trailing comma.
                if (currentDiamondsVipInfo.returnTimes != null) {
                    for (int i = 0; i < currentDiamondsVipInfo.returnTimes.size(); i++) {
                        tims += currentDiamondsVipInfo.returnTimes.get(i);
                        if (i != currentDiamondsVipInfo.returnTimes.size() - 1)
                            tims += ",";
                    }
                }
                mWebView.loadUrl(Host.KYJ_VIP_URL + "&state=true&time=" + tims + mClickLikeParam + "&isBuy=true&dollar=" + type);
            } else if (currentDiamondsVipInfo.getVipStatusType() == 4) {
                mWebView.loadUrl(Host.KYJ_VIP_URL + "&state=true&avg=true" + mClickLikeParam + "&dollar=" + type);
            } else {
                mWebView.loadUrl(Host.KYJ_VIP_URL + mClickLikeParam + "&isBuy=true&dollar=" + type);
            }
        } else {
            // Guest form: avg=true, with neither dollar nor isBuy.
            mWebView.loadUrl(Host.KYJ_VIP_URL + "&avg=true" + mClickLikeParam);
        }
        Log.e("请求H5地址===" + mWebView.getUrl());
    }

    /**
     * Starts with the button disabled and visible, sets text, enablement and click action by
     * status, then recolors it by its final enabled state. Status 1 shows the membership period,
     * disabled. Status 2 shows the refund text, disabled. Status 3 shows the same text enabled and
     * opens the refund dialog. Any other status gets the join text and a login click, and is
     * hidden.
     */
    private void isShowButton(final int type) {
        dredge_now.setEnabled(false);
        dredge_now.setVisibility(View.VISIBLE);
        if (currentDiamondsVipInfo.getVipStatusType() == 1) {//是会员
            // kyjVipBtn3 takes the start date and the end date minus one day, both in
            // formatModel11; an end time on the 10th therefore shows the 9th.
            dredge_now.setText(getResources().getString(R.string.kyjVipBtn3,
                    DateUtil.formatDate(new Date(currentDiamondsVipInfo.vipStartTime), DateUtil.formatModel11),
                    DateUtil.formatDate(DateUtil.add(new Date(currentDiamondsVipInfo.vipEndTime), Calendar.DATE, -1), DateUtil.formatModel11)));
        } else if (currentDiamondsVipInfo.getVipStatusType() == 2) {
            dredge_now.setText(getResources().getString(R.string.kyjVipBtn2));
        } else if (currentDiamondsVipInfo.getVipStatusType() == 3) {
            dredge_now.setEnabled(true);
            dredge_now.setText(getResources().getString(R.string.kyjVipBtn2));
            dredge_now.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deposit(type);
                }
            });
        } else {
            dredge_now.setText(getResources().getString(R.string.kyjVipBtn1));
            dredge_now.setEnabled(true);
            dredge_now.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mData.getUserData().getLoginUser(true);
                }
            });
            dredge_now.setVisibility(View.GONE);
        }
        // Status 5 first goes through the else branch above and is then overridden here: visible,
        // disabled and, when realReturnTime is set, labeled with that date plus 365 days.
        if (currentDiamondsVipInfo.getVipStatusType() == 5) {
            dredge_now.setVisibility(View.VISIBLE);
            if (!EmptyUtil.isEmpty(currentDiamondsVipInfo.realReturnTime)) {
                dredge_now.setText(getResources().getString(R.string.kyjVipBtn5,
                        DateUtil.format(DateUtil.dateAddDay(DateUtil.parse2FullDate(currentDiamondsVipInfo.realReturnTime), 365))));
            }
            dredge_now.setEnabled(false);
        }
        // Grey when disabled and green when enabled, so the color always follows whatever state
        // the branches above left.
        if (!dredge_now.isEnabled()) {
            dredge_now.setBackgroundColor(getResources().getColor(R.color.color999999));
        } else {
            dredge_now.setBackgroundColor(getResources().getColor(R.color.green_main));
        }
    }

    /**
     * Sends the system back key through isBack, the same path as the toolbar back view, and
     * returns false.
     */
    @Override
    protected boolean confirmBackPressed(long lastBackPressedTime) {
        isBack();
        return false;
    }

    /**
     * Confirmation dialog for a refund request. mDialog holds only one dialog, so any earlier one
     * is dismissed first. The amount shown is returnMoney, or "0" when that is null.
     */
    private void deposit(final int type) {
        if (mDialog != null) {
            mDialog.dismiss();
        }
        mDialog = new SimpleTextDialog(this,
                "提示",
                getResources().getString(R.string.kyjVipApplyDialog, currentDiamondsVipInfo.returnMoney == null ? "0" : currentDiamondsVipInfo.returnMoney),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDialog.dismiss();
                        // Disabled before submitting, so the button cannot start a second request;
                        // exitMoney re-enables it when the reply arrives.
                        dredge_now.setEnabled(false);
                        exitMoney(type);
                    }
                },
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mDialog.dismiss();
                    }
                });
        mDialog.show();
    }

    /**
     * Shown only while member details exist. It is a single-button dialog whose confirm opens the
     * account statements screen and closes this one.
     */
    private void depositSucess() {
        if (currentDiamondsVipInfo != null) {
            if (mDialog != null) {
                mDialog.dismiss();
            }
            mDialog = new SimpleTextDialog(this,
                    "提示",
                    getResources().getString(R.string.kyjVipApplyDialogSucess, currentDiamondsVipInfo.returnMoney == null ? "0" : currentDiamondsVipInfo.returnMoney),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mDialog.dismiss();
                            Intent intent = new Intent(VipKyjActivity.this,
                                    UserAccountStatementsActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }
            );
            mDialog.show();
            mDialog.goneCancelBtn();
        }
    }

    /**
     * Submits the refund request, with vipType "1" for tier 300 and no parameters for any other
     * tier.
     */
    private void exitMoney(int type) {
        final Map<String, Object> mParams = new HashMap<String, Object>();
        if (type == 300) {
            mParams.put("vipType", "1");
        }
        SubmitDataLoaderDialog su = new SubmitDataLoaderDialog(VipKyjActivity.this, mParams,
                1523, true);
        su.onLoadEndLister(new SubmitDataLoaderDialog.DialogOnLoaderListener() {
            @Override
            public void onShowEnd(ApiResponse result) {
                if (result != null && result.isOk() && result.getEntity() != null) {
                    // The entity's result is turned into text and parsed again as a SimpleResult.
                    // Only a parsed, true result counts as success, which hides the button,
                    // reloads membership data and shows the success dialog.
                    SimpleResult resu = DataLoaderGoBackUtil.getSimpleResult(result.getEntity().result.toString());
                    if (resu != null && resu.isTrue()) {
                        dredge_now.setVisibility(View.GONE);
                        loadDiamondsData();
                        depositSucess();
                    } else {
                        ToastUtil.showShort("操作失败!");
                    }
                } else {
                    // Known negative status codes map to specific toasts; a null result and any
                    // other code share the generic failure toast.
                    if (result == null) {
                        ToastUtil.showShort("操作失败!");
                    } else if (result.getStatusCode() == -7) {
                        ToastUtil.showShort("您不是安居宝会员，操作失败!");
                    } else if (result.getStatusCode() == -8) {
                        ToastUtil.showShort("您的会员已过期，操作失败");
                    } else if (result.getStatusCode() == -10) {
                        ToastUtil.showShort("您的会员开通时间未满30天，操作失败");
                    } else if (result.getStatusCode() == -3) {
                        ToastUtil.showShort("退费失败");
                    } else if (result.getStatusCode() == -3037) {
                        ToastUtil.showShort("3月7日之前的会员不能申请退费");
                    } else {
                        ToastUtil.showShort("操作失败!");
                    }
                }
                // Runs on every reply, success or failure, undoing the disable done in deposit.
                dredge_now.setEnabled(true);
            }
        });
        su.execute();
    }

    /**
     * Returns 1 to 6, or -1, from two flag arrays, checking index 0 before index 1 and the first
     * array before the second. For example, vipInfo {false,true} with vipSate {true,false} skips
     * index 0, matches vipInfo[1], and returns 4 because vipSate[1] is false. Both arrays must be
     * non-null with at least two entries, except when vipInfo[0] is true.
     */
    public int isKyjVip(boolean[] vipInfo, boolean[] vipSate) {
        int flag = -1;
        if (vipInfo[0]) {
            if (vipSate[0]) {
                flag = 1;
            } else {
                flag = 2;
            }
        } else if (vipInfo[1]) {
            if (vipSate[1]) {
                flag = 3;
            } else {
                flag = 4;
            }
        } else if (vipSate[0]) {
            flag = 5;
        } else if (vipSate[1]) {
            flag = 6;
        }
        return flag;
    }

    /**
     * Forwards the member-details reply to the listener supplied by loadMember.
     */
    private static class LordMemberLoader extends ApiRequestSocketUiCallback.UiCallback<VipKyj> {

        private OnLordMemberListener onLordMemberListener;

        public LordMemberLoader(VipKyjActivity mContext, OnLordMemberListener onLordMemberListener) {
            super();
            this.onLordMemberListener = onLordMemberListener;
        }

        @Override
        protected void onShowEnd(ApiResponse<VipKyj> result, Exception exception, SocketApiResponse.SARespFrom from) {
            super.onShowEnd(result, exception, from);
            // Success needs no exception plus a non-null response, entity and result. Otherwise
            // onLoadException receives the exception, which is null when only the response was
            // missing.
            if (exception == null && result != null && result.getEntity() != null
                    && result.getEntity().result != null) {
                VipKyj DiamondsVipInfo = result.getEntity().result;
                onLordMemberListener.onLoadShowEnd(DiamondsVipInfo);
            } else {
                onLordMemberListener.onLoadException(exception);
            }
        }
    }

    /**
     * Sends a like for a comment source type. On success it records the like in the comment_type
     * preferences and refreshes the page through onResume. It uses the same single-use guard and
     * weak activity reference as VipTypeLoader.
     */
    private static class SpecialPariseLoader extends ApiRequestSocketUiCallback.UiCallback<SimpleResult> implements Available {

        private WeakReference<SupportActivity> mSupportActivityRef;
        private boolean mIsLoading;
        private boolean mIsLoadSuccess;
        private String mCommentSourceType;

        public SpecialPariseLoader(SupportActivity activity, String commentSourceType) {
            setFlagShow(7);
            mSupportActivityRef = new WeakReference<SupportActivity>(activity);
            this.mCommentSourceType = commentSourceType;
        }

        private SupportActivity getSupportActivity() {
            return mSupportActivityRef == null ? null : mSupportActivityRef.get();
        }

        public void execute() {
            synchronized (this) {
                if (mIsLoading) {
                    throw new IllegalAccessError("加载已经发起，并且没有结束");
                }
                if (mIsLoadSuccess) {
                    return;
                }
                mIsLoading = true;
            }
            load();
        }

        private void notifyLoadEnd(boolean success) {
            synchronized (this) {
                if (!mIsLoading) {
                    throw new IllegalStateException("已经加载结束或者尚未开始");
                }
                mIsLoadSuccess = success;
                mIsLoading = false;
            }
        }

        private void load() {
            startAssestApi();
        }

        private void startAssestApi() {
            SupportActivity fragment = getSupportActivity();
            if (fragment != null) {
                SpecialPraiseApi api = new SpecialPraiseApi(this);
                api.setSourceType(mCommentSourceType);
                api.execute(this);
            }
        }

        @Override
        public boolean isAvailable() {
            SupportActivity activity = mSupportActivityRef.get();
            return activity != null && activity.isAvailable();
        }

        @Override
        protected void onShowEnd(ApiResponse<SimpleResult> result, Exception exception, SocketApiResponse.SARespFrom from) {
            // A network failure only shows a toast and does not call notifyLoadEnd.
            if (ExceptionUtil.isNetworkException(exception)) {
                ToastUtil.showShort("网络连接失败");
            } else {
                SupportActivity activity = getSupportActivity();
                if (activity != null) {
                    if (result != null && result.isOk()) {
                        ApiResponse.Entity<SimpleResult> entity = result.getEntity();
                        if (entity != null) {
                            SharedPreferences mySharedPreferences = activity.getSharedPreferences("comment_type", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = mySharedPreferences.edit();
                            // The key is the kyj source type as text, and the value is the source
                            // type that was sent; loadPraiseStatus only checks that the value
                            // under its own key is non-empty.
                            editor.putString(SpecialCommentApiUtil.getCommentSourceType("extra_comment_kyj_vip") + "", mCommentSourceType);
                            // commit() writes synchronously, so the onResume that follows reads
                            // the new value.
                            editor.commit();
                            if (activity instanceof VipKyjActivity) {
                                VipKyjActivity activity2 = (VipKyjActivity) activity;
                                // The app calls onResume directly here, not the system, to rebuild
                                // the like flag and reload the membership data and page.
                                activity2.onResume();
                            }
                            Toast.makeText(activity, "点赞成功！", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(activity, "点赞失败！", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // Status -8 fails silently; a missing result or any other status shows the
                        // failure toast.
                        if (result == null || result.getStatusCode() != -8) {
                            Toast.makeText(activity, "点赞失败！", Toast.LENGTH_SHORT).show();
                        }
                    }
                    notifyLoadEnd(exception == null);
                }
            }
        }
    }

}
