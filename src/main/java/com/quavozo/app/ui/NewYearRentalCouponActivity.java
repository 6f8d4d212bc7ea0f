/*
 * Shows a rental-coupon web page in a WebView and lets the page's script open a native payment
 * confirmation dialog through a bridge object. When the user confirms, GetOrderLoader asks the
 * server for an order number behind a modal progress dialog, stores it in mOrderNo and starts
 * PaymentActivity for a result. Payment success, reported either through onActivityResult or
 * through a flag on the logged-in user checked in onRestart, opens the success screen with that
 * order number and finishes this activity. Back navigation walks the WebView history unless the
 * page title equals a fixed title string.
 */
package com.quavozo.app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.BaseActivity;
import com.quavozo.app.Host;
import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.NewYearRentalCouponOrderNoApi;
import com.quavozo.app.api.impl.entity.SimpleOrderNoResult;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.util.ToastUtil;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;

import java.lang.ref.WeakReference;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.lang.Available;
import support.vx.util.EmptyUtil;
import support.vx.util.ExceptionUtil;
import support.vx.util.RegexUtil;
import support.vx.widget.FreeDialog;

public class NewYearRentalCouponActivity extends BaseActivity {

    /**
     * Shared singleton; the logged-in user is read from it in onResume, the pay dialog, the loader
     * and onRestart.
     */
    private MainData mData = (MainData) MainData.getInstance();
    private WebView mWebView;
    private SupportBar mSupportBar;
    private FreeDialog mPayDialog;
    private LoadingLayout mLoadingLayout;
    /**
     * Written by GetOrderLoader.onShowEnd when a response with an entity arrives and read by
     * openSuccess; it stays null until then.
     */
    private String mOrderNo;

    /**
     * Passed to startActivityForResult for the payment screen and matched again in
     * onActivityResult.
     */
    public static final int REQUEST_CODE_PAY = 2016;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        // The layout must provide the webView, loading_layout and supportBarBack ids looked up
        // below.
        setContentView(R.layout.activity_security_agreement);
        mSupportBar = new SupportBar(this);
        // Starts blank; the page title fills it later, from both the chrome client and
        // onPageFinished.
        mSupportBar.getTitle().setText("");
        mWebView = (WebView) findViewByID(R.id.webView);
        mLoadingLayout =  (LoadingLayout) findViewByID(R.id.loading_layout);
        mWebView.setWebViewClient(new SimpleWebViewClient());
        // With caching off, every reload from onResume fetches the page again.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setSaveFormData(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        // Page script reaches RentalCouponPay as the global rentalCouponPay; its methods are not
        // called on the UI thread, which is why they post their work with runOnUiThread.
        mWebView.addJavascriptInterface(new RentalCouponPay(), "rentalCouponPay");

        /*标题*/
        WebChromeClient wvcc = new WebChromeClient(){
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                mSupportBar.getTitle().setText(title);
            }
        };
        mWebView.setWebChromeClient(wvcc);
        // The toolbar back arrow uses the same isBack logic as the hardware back key.
        findViewByID(R.id.supportBarBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isBack();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        User user = mData.getUserData().getLoginUser(false);
        if (user != null) {
            // Runs on every return to the foreground, so the page is reloaded with the current
            // credentials after login or payment. The base URL must already carry a query string,
            // because the parameters are appended with "&", e.g. base + "&userId=5&token=t".
            mWebView.loadUrl(Host.NEW_YEAR_RENTAL_COUPOIN_URL + "&userId=" + user.userId + "&token=" + user.token);
        } else {
            mWebView.loadUrl(Host.NEW_YEAR_RENTAL_COUPOIN_URL);
        }
    }

    /**
     * Builds a fresh dialog on each call and overwrites mPayDialog; the three values come straight
     * from page script as strings.
     */
    private void showDialog(final String couponNo, final String couponMoney, final String payMoney) {
        mPayDialog = new FreeDialog(getContext(), R.layout.dialog_new_year_rental_coupon) {
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                TextView payMoneyText = (TextView) findViewByID(R.id.payMoney);
                payMoneyText.setText(payMoney);
                TextView couponMoneyText = (TextView) findViewByID(R.id.couponMoney);
                // couponMoney is formatted into a string resource, while payMoney is shown exactly
                // as received.
                couponMoneyText.setText(getString(R.string.rental_coupon_money, couponMoney));
                final CheckBox checkBox = (CheckBox) findViewByID(R.id.checkBox);
                final EditText recMobile = (EditText) findViewByID(R.id.recMobile);
                findViewByID(R.id.agreeText).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LoadWebViewActivity.open(getContext(), Host.NEW_YEAR_RENTAL_COUPON_PROTOCOL_URL, "");
                    }
                });
                findViewByID(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With no user returned, the click does nothing and the dialog stays open.
                        User user = mData.getUserData().getLoginUser(true);
                        if (user != null) {
                            if (!checkBox.isChecked()) {
                                // The agreement checkbox must be ticked before anything is sent;
                                // otherwise only a toast is shown.
                                mHandlerUi.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.showShort("请先阅读并同意" + getString(R.string.new_year_coupon_protocol));
                                    }
                                });
                            } else {
                                String mobile = recMobile.getText().toString().trim();
                                // The recommender number is optional: an empty field passes, but a
                                // non-empty one must match the mobile-number regex, e.g. "123" is
                                // rejected and the dialog stays open.
                                if (!EmptyUtil.isEmpty(mobile) && !RegexUtil.isChineseMobilePhoneNumber(mobile)){
                                    ToastUtil.showShort("推荐人手机号格式有误");
                                } else {
                                    // The loader keeps only a weak reference to the activity, and
                                    // this dialog closes as soon as the request starts.
                                    new GetOrderLoader(NewYearRentalCouponActivity.this, couponNo, mobile).execute();
                                    dismiss();
                                }
                            }
                        }
                    }
                });
                findViewByID(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismiss();
                    }
                });
            }
        };

        mPayDialog.show();
    }

    public class RentalCouponPay {
        @JavascriptInterface
        public void showPayDialog(final String couponNo, final String couponMoney, final String payMoney) {
            // Like showShareDialog, this switches to the UI thread first.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showDialog(couponNo, couponMoney, payMoney);
                }
            });
        }

        @JavascriptInterface
        public void showShareDialog() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    NewYearRentalCouponSuccessfulActivity.startShare(NewYearRentalCouponActivity.this);
                }
            });
        }
    }
    /**
     * Starts this activity from any SupportActivity with no extras.
     */
    public static void open(SupportActivity acitivty) {
        Intent intent = new Intent(acitivty, NewYearRentalCouponActivity.class);
        acitivty.startActivity(intent);
    }

    /**
     * One-shot order request bound to a progress dialog. It is static and refers to the activity
     * and the dialog views only through weak references; the mIsLoading and mIsLoadSuccess pair is
     * guarded by synchronized (this) and moves from idle to loading to ended.
     */
    private static class GetOrderLoader extends ApiRequestSocketUiCallback.UiCallback<SimpleOrderNoResult> implements Available {

        private FreeDialog mDialog;
        /**
         * The two view references are set in the dialog's onCreate and cleared in notifyLoadEnd,
         * so they are null before the dialog is built and after the load ends.
         */
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;
        private WeakReference<NewYearRentalCouponActivity> mActivityRef;
        private String mCouponNo;
        private String mRecMobile;
        private MainData mainData = (MainData) MainData.getInstance();
        /**
         * True from execute until notifyLoadEnd.
         */
        private boolean mIsLoading;
        /**
         * Once true, execute returns at once without loading again.
         */
        private boolean mIsLoadSuccess;

        public GetOrderLoader(NewYearRentalCouponActivity activity, String couponNo, String recMobile) {
            setFlagShow(7);
            mActivityRef = new WeakReference<NewYearRentalCouponActivity>(activity);
            mCouponNo = couponNo;
            mRecMobile = recMobile;
        }

        private NewYearRentalCouponActivity getNewYearRentalCouponActivity() {
            return mActivityRef == null ? null : mActivityRef.get();
        }

        /**
         * Calling this while a load is running throws IllegalAccessError; after a successful end
         * it is a no-op, and after a failed end it loads again.
         */
        public void execute() {
            synchronized (this) {
                if (mIsLoading) {
                    throw new IllegalAccessError("加载已经发起，并且没有结束");
                } else if (mIsLoadSuccess) {
                    return;
                }
                mIsLoading = true;
            }
            // load runs outside the lock because it only builds and shows the dialog; the request
            // starts later.
            load();
        }

        /**
         * Must be called exactly once per execute, while loading, or it throws
         * IllegalStateException. Clearing mDialog here also makes isAvailable return false from
         * then on; the dismiss happens after the lock is released.
         */
        private void notifyLoadEnd(final boolean success) {
            Dialog dialog;
            synchronized (this) {
                if (mIsLoading) {
                    mIsLoadSuccess = success;
                    mIsLoading = false;
                    dialog = mDialog;
                    mDialog = null;
                    mDialogText = null;
                    mDialogBtnRetry = null;
                } else {
                    throw new IllegalStateException("已经加载结束或者尚未开始");
                }
            }
            // A cancel has usually closed the dialog already, so dismiss is called only if it is
            // still showing.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        private void load() {
            // The request is started inside the dialog's onCreate, so the retry-button reference
            // exists before startAssestApi hides it.
            mDialog = new FreeDialog(mActivityRef.get(),
                    R.layout.house_list_dialog_load_cityarea) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    final TextView dialogText = (TextView) findViewByID(R.id.text);
                    dialogText.setText("正在连接...");
                    ((TextView)findViewByID(R.id.title)).setText("提示");
                    View dialogBtnCancel = findViewByID(R.id.btnCancel);
                    final View dialogBtnRetry = findViewByID(R.id.btnOk);
                    mDialogText = new WeakReference<TextView>(dialogText);
                    mDialogBtnRetry = new WeakReference<View>(dialogBtnRetry);
                    dialogBtnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // cancel() fires the OnCancelListener set below, which ends this load
                            // as failed.
                            cancel();
                        }
                    });
                    dialogBtnRetry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // dismiss, unlike cancel, does not fire the cancel listener, so this
                            // loader stays in its loading state and the retry is done by a
                            // brand-new loader with the same coupon and mobile.
                            if (mDialog != null)
                                mDialog.dismiss();
                            new GetOrderLoader(mActivityRef.get(), mCouponNo, mRecMobile).execute();
                        }
                    });
                    startAssestApi();
                }
            };

            // Back presses and outside touches cannot close the dialog; only its cancel button
            // ends the wait.
            mDialog.setCancelable(false);
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    notifyLoadEnd(false);
                }
            });
            mDialog.show();
        }

        private void startAssestApi() {
            // The retry button stays hidden until a network error reveals it.
            mDialogBtnRetry.get().setVisibility(View.GONE);
            NewYearRentalCouponActivity activity = getNewYearRentalCouponActivity();
            if (activity != null) {
                NewYearRentalCouponOrderNoApi api = new NewYearRentalCouponOrderNoApi(this);
                // The request carries the logged-in user's id, the coupon number and the
                // recommender mobile, which may be empty.
                api.setUserId(mainData.getUserData().getLoginUser(false).userId);
                api.setCouponNo(mCouponNo);
                api.setRecMobile(mRecMobile);
                api.execute(this);
            }
        }

        @Override
        public boolean isAvailable() {
            NewYearRentalCouponActivity activity = mActivityRef.get();
            return activity != null && activity.isAvailable() && mDialog != null;
        }

        @Override
        protected void onShowEnd(final ApiResponse<SimpleOrderNoResult> result, Exception exception, SocketApiResponse.SARespFrom from) {
            NewYearRentalCouponActivity activity = getNewYearRentalCouponActivity();
            if (null == activity)
                return;
            if (ExceptionUtil.isNetworkException(exception)) {
                // 网络异常
                if (mDialogText != null && mDialogBtnRetry != null) {
                    final TextView textView = mDialogText.get();
                    final View btnRetry = mDialogBtnRetry.get();

                    if (textView != null && btnRetry != null) {
                        // The text and button changes are posted through the activity's UI
                        // handler.
                        activity.mHandlerUi.post(new Runnable() {

                            @Override
                            public void run() {
                                textView.setText("网络错误\n解决问题后点击重试");
                                btnRetry.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                }

            } else {
                // 数据到达
                if (result != null && result.isOk()) {
                    ApiResponse.Entity<SimpleOrderNoResult> entity = result.getEntity();
                    if (entity != null) {
                        String orderNo = entity.result.orderNo;
                        // The order number is stored before recommendResult is checked, so a
                        // rejected response still overwrites mOrderNo.
                        activity.mOrderNo = orderNo;
                        boolean isSuccess = false;
                        // Only 0 counts as success; -2 and -10 show the same toast, and any other
                        // value fails without a message.
                        switch (entity.result.recommendResult) {
                            case 0:
                                isSuccess = true;
                                break;
                            case -2:
                                ToastUtil.showShort("您填写的推荐人还未购买过租房券");
                                break;
                            case -10:
                                ToastUtil.showShort("您填写的推荐人还未购买过租房券");
                                break;
                        }
                        if (!isSuccess) {
                            // The early return skips the notifyLoadEnd at the end, so the load
                            // ends exactly once.
                            notifyLoadEnd(false);
                            return;
                        }
                        if (EmptyUtil.isEmpty(orderNo)) {
                            // An empty order number shows a toast, yet the load still ends as
                            // successful because no exception occurred.
                            Toast.makeText(activity, "获取订单号失败！", Toast.LENGTH_SHORT).show();
                        } else {
                            Intent intent = new Intent(activity, PaymentActivity.class);
                            intent.putExtra("extra_orderNo", orderNo);
                            intent.putExtra("extra_payment_price_info", "抢购租房券");
                            intent.putExtra("extra_payment_price_num_string", entity.result.price);
                            // The payment result comes back through onActivityResult under
                            // REQUEST_CODE_PAY.
                            activity.startActivityForResult(intent, REQUEST_CODE_PAY);
                        }
                    } else {
                        Toast.makeText(activity, "获取订单号失败！", Toast.LENGTH_SHORT).show();
                    }
                } else if (result != null && result.getStatusCode() == -9) {
                    Toast.makeText(activity, "您选择的租房券不存在,请重试！", Toast.LENGTH_SHORT).show();
                } else if (result != null && result.getStatusCode() == -8) {
                    Toast.makeText(activity, "您已经购买过租房券，不能多次购买，可到个人中心-现金租房券中查看已经购买的租房券！", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(activity, "获取订单号失败！", Toast.LENGTH_SHORT).show();
                }
                // Success here only means no exception, so a non-ok response also ends
                // successfully, and this loader's execute then becomes a no-op.
                notifyLoadEnd(exception == null);
            }
        }
    }

    /**
     * Keeps links on the coupon page's host inside this WebView, opens every other link in
     * LoadWebViewActivity, and drives the loading layout from page events.
     */
    class SimpleWebViewClient extends WebViewClient {
        /**
         * Reset at each page start and set on error, so a finished page shows success only if no
         * error occurred since it started.
         */
        private boolean mLoadFailed;
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (isCouponPage(url)) {
                view.loadUrl(url);
            } else {
                LoadWebViewActivity.open(NewYearRentalCouponActivity.this, url, "");
            }
            // Both branches return true, so the WebView never navigates by itself and same-host
            // pages are loaded explicitly.
            return true;
        }

        private boolean isCouponPage(String url) {
            String host = Uri.parse(url).getHost();
            String couponHost = Uri.parse(Host.NEW_YEAR_RENTAL_COUPOIN_URL).getHost();
            // Only hosts are compared, ignoring case, so "Foo" matches "foo"; a URL without a host
            // yields null and is opened outside.
            return host != null && host.equalsIgnoreCase(couponHost);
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
            // Sets the title again when the page finishes, in addition to onReceivedTitle.
            mSupportBar.getTitle().setText(view.getTitle());
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            mLoadFailed = true;
            mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
            // The WebView's error description is shown to the user as is.
            Toast.makeText(getContext(), description, Toast.LENGTH_SHORT).show();
        }
    }

    private void isBack() {
        // When the page title equals this fixed string the activity finishes even if the WebView
        // has history; otherwise it goes back a page, or finishes when there is no history.
        if (mWebView != null && "新春贺礼活动".equals(mWebView.getTitle())) {
            finish();
        } else if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            finish();
        }
    }

    @Override
    protected boolean confirmBackPressed(long lastBackPressedTime) {
        // The hardware back key is routed through isBack as well.
        isBack();
        return false;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        User user = mData.getUserData().getLoginUser(false);
        // A userPayResp of 0 is set to -1 before opening the success screen, so the flag triggers
        // only once.
        if (user != null && user.userPayResp == 0) {
            user.userPayResp = -1;
            openSuccess();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes, and payment results other than RESULT_OK, are passed to the
        // superclass.
        if (requestCode == REQUEST_CODE_PAY && resultCode == Activity.RESULT_OK) {
            openSuccess();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void openSuccess() {
        // Passes the stored mOrderNo and finishes this activity, so back does not return to the
        // coupon page.
        NewYearRentalCouponSuccessfulActivity.open(this, mOrderNo);
        finish();
    }
}
