/*
 * Shows an order's price and a set of payment options, then runs the chosen payment when the
 * submit button is pressed. When the screen opens, account balances are fetched over a socket API,
 * and the balance and KB options are enabled only if those balances cover the price. Each payment
 * path runs through a loader that shows a modal dialog, calls its API, offers a retry on network
 * errors and dismisses itself when the load ends. Confirmation dialogs sit in front of the balance
 * and KB loaders. Results arrive through loader callbacks, onNewIntent, onActivityResult and
 * onRestart, and their success branches set RESULT_OK and finish the activity.
 */
package com.quavozo.app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.Host;
import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestHttpUiCallback;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.ApiResponseHttp;
import com.quavozo.app.api.impl.AlipayPayApi;
import com.quavozo.app.api.impl.BalancePayApi;
import com.quavozo.app.api.impl.KBPayApi;
import com.quavozo.app.api.impl.UnionPayApi;
import com.quavozo.app.api.impl.UserAccountInfoGetApi;
import com.quavozo.app.api.impl.WeiXinPayApi;
import com.quavozo.app.api.impl.entity.SimpleResult;
import com.quavozo.app.api.impl.entity.SimpleUnion;
import com.quavozo.app.api.impl.entity.SimpleWeiXinPay;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.api.impl.entity.UserAccountInfo;
import com.quavozo.app.soup.api.http.HttpApiResponse;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.util.SimpleTextDialog;
import com.quavozo.app.util.ToastUtil;
import com.quavozo.app.util.pay.AlipayPayManager;
import com.quavozo.app.util.pay.WapPayManager;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.lang.ref.WeakReference;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.lang.WeakAvailable;
import support.vx.lang.WeakObject;
import support.vx.util.EmptyUtil;
import support.vx.util.ExceptionUtil;
import support.vx.widget.FreeDialog;

/**
 * The helper classes below are static and hold the activity through a weak reference, with two
 * exceptions. The two confirmation dialogs are inner classes, so they can call startBalancePay and
 * startKbPay and read mOrderNo directly.
 */
public class PaymentActivity extends SupportActivity {

    private View mSubmit;
    private TextView mPrice;
    private SupportBar mSupportBar;
    /**
     * Whole-yuan price from the intent, 0 when the extra is absent. updateAccount may overwrite it
     * with the parsed string price when it is not positive, so later reads can see a different
     * value.
     */
    private int mPriceNumber;
    /**
     * Price as text for the summary. putValues replaces it with mPriceNumber's digits whenever
     * that number is positive.
     */
    private String mPriceNumberString;
    private String mOrderNo;
    /**
     * For these intent strings only emptiness matters: showKBUi uses it to decide which payment
     * options are visible.
     */
    private String mPayTypeOneYuanTag;
    private String mPayTypeOneYuanRentHouseTag;
    private String mPayTypeKbRechargeTag;
    /**
     * Token of the newest account-info request. Each UserAccountInfoGetApiAvailable writes its own
     * token here, so only the request that wrote last stays available.
     */
    private Object mUserAccountInfoGetTag;
    /**
     * Used by WeiXinOrderInfoLoader both as the PayReq app id and for registerApp, so the two
     * always match.
     */
    private static final String APP_ID = "YOUR_WX_APP_ID"; // 微信支付 APPID

    /**
     * The submit handler reads the checked state of these six options. showKBUi and updateAccount
     * change visibility and enabled state for the KB and balance options.
     */
    private RadioButton mSeetlementAlipay;
    private RadioButton mSeetlementYue;
    private RadioButton mSeetlementWeiXin;
    private RadioButton mSeetlementJd;
    private RadioButton mSeetlementKb;
    private RadioButton mSeetlementUnion;

    /**
     * Kept in a field so the dialog's own click listener can dismiss it after opening the page.
     */
    private SimpleTextDialog mWxDialog;
    /**
     * Shared data holder; the logged-in user, and the WeChat result code stored on it, are read
     * through here.
     */
    private MainData mData = (MainData) MainData.getInstance();
    private String mPayTypeRentHouseMoneyTag;
    private String mPriceInfo;
    /**
     * Defaults to -1 when the extra is missing, so only an explicit 0 disables the Alipay option.
     */
    private int mPriceInt;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        // Every extra is optional. Missing strings become null and missing ints take the defaults
        // given here, and the later checks depend on them: 0 for the price, -1 for mPriceInt.
        mPayTypeOneYuanTag = getIntent().getStringExtra("extra_pay_type_one_yuan");
        mPayTypeOneYuanRentHouseTag = getIntent().getStringExtra("extra_pay_type_one_yuan_rent_house");
        mPayTypeRentHouseMoneyTag = getIntent().getStringExtra("extra_pay_type_rent_house_money");
        mPayTypeKbRechargeTag = getIntent().getStringExtra("extra_pay_type_kb_rechage");
        mOrderNo = getIntent().getStringExtra("extra_orderNo");
        mPriceNumber = getIntent().getIntExtra("extra_payment_price_num", 0);
        mPriceNumberString = getIntent().getStringExtra("extra_payment_price_num_string");
        mPriceInfo = getIntent().getStringExtra("extra_payment_price_info");
        mPriceInt = getIntent().getIntExtra("extra_payment_price_num_int", -1);
        // The layout must be set before any findViewByID call below, or those lookups find no
        // views.
        setContentView(R.layout.activity_payment);
        mSubmit = findViewByID(R.id.submit);
        mPrice = (TextView) findViewByID(R.id.sumPrice);
        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("支付");

        mSeetlementAlipay = (RadioButton) findViewByID(R.id.radioAlipay);
        mSeetlementYue = (RadioButton) findViewByID(R.id.radioBalance);
        mSeetlementWeiXin = (RadioButton) findViewByID(R.id.radioWeixin);
        mSeetlementJd = (RadioButton) findViewByID(R.id.radioJD);
        mSeetlementKb = (RadioButton) findViewByID(R.id.radioKB);
        mSeetlementUnion = (RadioButton) findViewByID(R.id.radioUnion);

        // Only the first checked option runs, in this order: Alipay, balance, WeChat, KB, JD,
        // UnionPay. With none checked the click does nothing. JD and UnionPay hand the order to
        // WapPayManager instead of one of the loaders here.
        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mSeetlementAlipay.isChecked()) {
                    payAlipay(mOrderNo);
                } else if (mSeetlementYue.isChecked()) {
                    payBalance(mOrderNo); // 余额支付
                } else if (mSeetlementWeiXin.isChecked()) {
                    payWeiXin(mOrderNo);
                } else if (mSeetlementKb.isChecked()) {
                    payKb(mOrderNo); // 快币支付
                } else if (mSeetlementJd.isChecked()) {
                    new WapPayManager(PaymentActivity.this).payJd(mOrderNo);
                } else if (mSeetlementUnion.isChecked()) {
                    new WapPayManager(PaymentActivity.this).payUnion(mOrderNo);
                }
            }
        });

        // An explicit zero price disables Alipay. The default -1 from a missing extra leaves it
        // enabled.
        if (mPriceInt == 0) {
            mSeetlementAlipay.setEnabled(false);
        }

        // putValues fills the summary before showKBUi starts the account request. The
        // updateAccount reply later compares balances against the prices read above.
        putValues();
        showKBUi();
    }

    /**
     * 填充数据
     */
    private void putValues() {
        // The price counts as missing when the int price is 0 and there is no string price, or
        // when there is no description. Either case shows only a toast and leaves the summary text
        // untouched. Example: num 0 with string '18' is accepted and shows 18; num 25 wins over
        // any string, so the summary reads 25.
        if ((mPriceNumber == 0 && EmptyUtil.isEmpty(mPriceNumberString)) || mPriceInfo == null) {
            Toast.makeText(getContext(), "订单描述获取失败", Toast.LENGTH_SHORT).show();
        } else {
            if (mPriceNumber > 0) {
                mPriceNumberString = mPriceNumber + "";
            }
            // Html.fromHtml renders the grey description, a line break, then the price in bold,
            // enlarged and highlighted, between the grey '共计' and '元'.
            String info = "<font color='#999999'>" + mPriceInfo
                    + "</font>" + "<br>"
                    + "<font color='#999999'>共计</font>" + "<b><big><font color='#ff9797'>" + mPriceNumberString
                    + "</font></big></b>" + "<font color='#999999'>元</font>";
            mPrice.setText(Html.fromHtml(info));
        }
    }

    /**
     * Decides which payment options are shown. KB and balance start disabled, and only
     * updateAccount, fed by selectAccountMoney's reply, can enable them, so both stay unusable if
     * the account request fails. KB is shown when either one-yuan tag is set. Balance is hidden
     * only when the rent-money tag is set. Each shown option sends its own account request.
     */
    private void showKBUi() {
        mSeetlementKb.setEnabled(false);
        mSeetlementYue.setEnabled(false);
        if (!EmptyUtil.isEmpty(mPayTypeOneYuanTag)) { // 1元支付
            mSeetlementAlipay.setVisibility(View.GONE);
        } else { // 普通支付
            mSeetlementAlipay.setVisibility(View.VISIBLE);
        }

        // When both KB and balance end up shown, selectAccountMoney runs twice. The second call
        // replaces the token in mUserAccountInfoGetTag, so only its reply passes isAvailable and
        // the first one is dropped.
        if (!EmptyUtil.isEmpty(mPayTypeOneYuanRentHouseTag) ||
                !EmptyUtil.isEmpty(mPayTypeOneYuanTag)) { // 快币支付
            selectAccountMoney();
            mSeetlementKb.setVisibility(View.VISIBLE);
        } else {
            mSeetlementKb.setVisibility(View.GONE);
        }

        if (!EmptyUtil.isEmpty(mPayTypeRentHouseMoneyTag)) { // 余额支付
            mSeetlementYue.setVisibility(View.GONE);
        } else {
            mSeetlementYue.setVisibility(View.VISIBLE);
            selectAccountMoney();
        }
        mSeetlementAlipay.setVisibility(View.GONE);
    }

    /**
     * 更新账户数据（快币、余额）
     *
     * @param currentAccount
     */
    private void updateAccount(UserAccountInfo currentAccount) {
        // Rebuilds the KB and balance labels from the server values and enables each option only
        // when its balance covers the price. A null account changes nothing. Each half has its own
        // try block, so a parse failure in one half leaves that label blank (its string stays
        // empty) and its enabled state unchanged, while the other half still runs.
        if (currentAccount != null) {
            String kbMoney = "";
            try {
                StringBuilder builder = new StringBuilder();
                builder.append("快币支付");
                builder.append("<small>");
                builder.append(" 快币剩余：").append(currentAccount.kBMoney).append("个");
                builder.append("</small>");

                // Example: kBMoney '80' with a price of 100 appends the orange shortage note and
                // disables KB; '120' enables it. This comparison uses mPriceNumber as received,
                // because the string fallback further down has not run yet.
                int currentMoneyInt = Integer.parseInt(currentAccount.kBMoney);
                if (currentMoneyInt < mPriceNumber) {
                    builder.append("<br/>");
                    builder.append("<small>");
                    builder.append("<font color='#ff903e'>");
                    builder.append("快币余额不足以支付该订单");
                    builder.append("</font>");
                    builder.append("</small>");
                    mSeetlementKb.setEnabled(false);
                } else {
                    mSeetlementKb.setEnabled(true);
                }

                kbMoney = builder.toString();
            } catch (Exception e) {
                Logx.d("PaymentActivity#updateAccount: 快币余额类型转换错误");
            }
            mSeetlementKb.setText(Html.fromHtml(kbMoney));

            String yueMoney = "";
            try {
                StringBuilder builder = new StringBuilder();
                builder.append("余额支付");
                builder.append("<small>");
                builder.append(" 账户余额：").append(currentAccount.currentMoney).append("元");
                builder.append("</small>");

                // The balance is parsed as a double and truncated toward zero, so '99.90' becomes
                // 99 and fails a price of 100.
                double currentMoneyDouble = Double.parseDouble(currentAccount.currentMoney);
                int currentMoneyInt = new Double(currentMoneyDouble).intValue();
                // Integer.valueOf accepts only whole numbers. A string price such as '12.5'
                // throws, the catch below logs it, the balance label is set to blank text, and the
                // option keeps its previous enabled state. A successful parse also changes
                // mPriceNumber for every later use.
                if (mPriceNumber <= 0) { // 没有整数价格时使用字符串价格
                    mPriceNumber = Integer.valueOf(mPriceNumberString);
                }

                if (currentMoneyInt < mPriceNumber) {
                    builder.append("<br/>");
                    builder.append("<small>");
                    builder.append("<font color='#ff903e'>");
                    builder.append("账户余额不足以支付该订单");
                    builder.append("</font>");
                    builder.append("</small>");
                    mSeetlementYue.setEnabled(false);
                } else {
                    mSeetlementYue.setEnabled(true);
                }

                yueMoney = builder.toString();
            } catch (Exception e) {
                Logx.d("PaymentActivity#updateAccount: 账户余额类型转换错误");
            }
            mSeetlementYue.setText(Html.fromHtml(yueMoney));
        }
    }

    /**
     * 支付宝支付
     *
     * @param orderID
     */
    private void payAlipay(String orderID) {
        // Alipay goes straight to the order loader with no confirmation step.
        loadDataAlipay(orderID);
    }

    /**
     * 微信支付
     *
     * @param orderID
     */
    private void payWeiXin(String orderID) {
        String mAppID = "YOUR_WX_APP_ID";
        String mAppSecret = "YOUR_WX_APP_SECRET";
        // UMWXHandler is used here only for its isClientInstalled check. Without the WeChat
        // client, no order is requested; a dialog offers a page for getting the client instead.
        UMWXHandler wxHandler = new UMWXHandler(getContext(), mAppID, mAppSecret);
        if (!wxHandler.isClientInstalled()) {
            mWxDialog = new SimpleTextDialog(this, "提示", "您还没有安装微信客户端", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The page is opened with ACTION_VIEW, so whichever app handles that URI shows
                    // it. The dialog is then dismissed.
                    Uri weixin = Uri.parse(Host.getPHPAddress() + "o/simple.jsp?pkgname=com.tencent.mm");
                    Intent intent = new Intent(Intent.ACTION_VIEW, weixin);
                    startActivity(intent);
                    mWxDialog.dismiss();
                }
            });
            mWxDialog.show();
        } else {
            loadDataWinXin(orderID);
        }
    }

    /**
     * 余额支付
     *
     * @param orderID
     */
    private void payBalance(String orderID) {
        // mOrderNo is updated because PayBalanceDialog's confirm button reads the activity field,
        // not this parameter. The balance request starts only after the user confirms.
        mOrderNo = orderID;
        PayBalanceDialog dialog = new PayBalanceDialog("支付选择", "是否使用余额支付");
        dialog.show();
    }

    /**
     * KB支付
     *
     * @param orderID
     */
    private void payKb(String orderID) {
        // The same confirm-first flow as the balance path; the KB request starts from
        // PayKBDialog's confirm button, which reads mOrderNo.
        mOrderNo = orderID;
        PayKBDialog dialog = new PayKBDialog("支付选择", "是否使用快币支付");
        dialog.show();
    }

    private void loadDataWinXin(String orderID) {
        // Each call creates a fresh loader, so a loader's guards against a second start and a
        // repeat after success apply only within that one instance.
        new WeiXinOrderInfoLoader(this, orderID).execute();
    }

    private void loadDataAlipay(String orderID) {
        new AlipyOrderInfoLoader(this, mOrderNo).execute();
    }

    private void startBalancePay(String orderID) {
        new AccountPayLoader(this, orderID).execute();
    }

    /**
     * 快币支付
     *
     * @param orderID
     */
    private void startKbPay(String orderID) {
        new KBPayLoader(this, orderID).execute();
    }


    /**
     * 支付结果回调
     */
    @Override
    protected void onNewIntent(Intent intent) {
        // Handles a result sent to this running activity as a new intent carrying orderId and a
        // numeric payResult; both must be non-empty. Integer.parseInt throws on non-numeric text.
        // 1 sets RESULT_OK and finishes, 0 means cancelled and 2 failed, and any other number
        // leaves the result text empty. The toast still appears after finish, for example
        // '订单号：A1，支付结果：支付成功'.
        String orderId = intent.getStringExtra("orderId");
        String payResult = intent.getStringExtra("payResult");
        if (!TextUtils.isEmpty(orderId) && !TextUtils.isEmpty(payResult)) {
            int result = Integer.parseInt(payResult);
            String resultInfo = "";
            switch (result) {
                case 0:
                    resultInfo = "交易取消";
                    break;
                case 1:
                    resultInfo = "支付成功";
                    Intent i = new Intent();
                    setResult(Activity.RESULT_OK, i);
                    finish();
                    break;
                case 2:
                    resultInfo = "支付失败";
                    break;
            }
            Toast.makeText(this, "订单号：" + orderId + "，支付结果：" + resultInfo, Toast.LENGTH_SHORT).show();

        }
        super.onNewIntent(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes directly without setting a result, so the caller gets the default canceled
        // result unless a success path set one earlier. Other keys return false without reaching
        // super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return false;
    }

    /**
     * When the activity returns to the front, a result code stored on the logged-in user decides
     * what happens. 0 sets RESULT_OK and finishes. -1 means nothing is pending and nothing
     * happens. Any other value finishes without a result. Both handled cases reset the code to -1
     * so a later restart does not act on it again.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        User user = mData.getUserData().getLoginUser(false);
        if (user != null && user.userPayResp == 0) { //微信回调，成功
            Logx.d("PaymentActivity#onRestart微信支付：user not is null && userPayResp is 0");
            user.userPayResp = -1; //重置支付结果
            setResult(Activity.RESULT_OK);
            finish();
        } else if (user != null && user.userPayResp != -1) { //失败
            Logx.d("PaymentActivity#onRestart微信支付：取消或失败");
            user.userPayResp = -1; //重置支付结果
            finish();
        }
    }

    /* 余额 */
    private static class UserAccountInfoGetApiAvailable extends WeakAvailable {
        /**
         * Each instance creates its own token object and writes it into the activity when
         * constructed. isAvailable stays true only while the activity is still held and still
         * carries this token, so creating a newer request silently retires any older one.
         */
        private Object mUserAccountInfoGetTag = new Object();

        public UserAccountInfoGetApiAvailable(PaymentActivity paymentActivity) {
            super(paymentActivity);
            paymentActivity.mUserAccountInfoGetTag = mUserAccountInfoGetTag;
        }

        @Override
        public boolean isAvailable() {
            if (super.isAvailable()) {
                PaymentActivity paymentActivity = (PaymentActivity) getObject();
                return paymentActivity != null && mUserAccountInfoGetTag == paymentActivity.mUserAccountInfoGetTag;
            }
            return false;
        }
    }

    /**
     * Applies the account-info reply on the UI side and does nothing once the weakly held activity
     * is gone. Status 0 with a non-null result updates the labels. A null result, or a non-zero
     * status without an exception, gives a failure toast; an exception without success gives the
     * exception toast. The loading and progress callbacks are empty, so no indicator appears
     * during this request.
     */
    private static class UserAccountInfoGetApiCallback extends ApiRequestSocketUiCallback.UiCallback<UserAccountInfo> {

        private WeakObject<PaymentActivity> mActivity;

        public UserAccountInfoGetApiCallback(PaymentActivity paymentActivity) {
            mActivity = WeakObject.create(paymentActivity);
            setFlagShow(7);
        }

        private PaymentActivity getPaymentActivity() {
            return mActivity == null ? null : mActivity.get();
        }

        @Override
        protected void onShowLoading(ApiResponse<UserAccountInfo> result, Exception exception, SocketApiResponse.SARespFrom from) {
        }

        @Override
        protected void onShowProgress(ApiResponse<UserAccountInfo> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
        }

        @Override
        protected void onShowEnd(ApiResponse<UserAccountInfo> result, Exception exception, SocketApiResponse.SARespFrom from) {
            PaymentActivity activity = getPaymentActivity();
            if (activity != null) {
                if (result != null && result.getStatusCode() == 0) {
                    UserAccountInfo info = (UserAccountInfo) result.getEntity().result;
                    if (info == null) {
                        Toast.makeText(activity, "获取账户余额失败", Toast.LENGTH_SHORT).show();
                    } else {
                        activity.updateAccount(info);
                    }
                } else if (exception != null) {
                    Toast.makeText(activity, "获取账户余额异常", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activity, "获取账户余额失败", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /* 获取账户信息（快币、余额） */
    private void selectAccountMoney() {
        // Starts one account-info request for the logged-in user. getLoginUser(false) must return
        // a user here, because its userId is read directly. The Available registers this request
        // as the newest, and the callback passes the reply to updateAccount.
        String id = mData.getUserData().getLoginUser(false).userId;
        UserAccountInfoGetApi api = new UserAccountInfoGetApi(
                new UserAccountInfoGetApiAvailable(this)
        );
        api.setUserId(id);
        api.execute(new UserAccountInfoGetApiCallback(this));
    }

    /**
     * 支付宝支付获取数据
     */
    private static class AlipyOrderInfoLoader extends ApiRequestHttpUiCallback.UiCallback<String> implements Available {

        /**
         * Drives one Alipay order request behind a modal dialog. mIsLoading and mIsLoadSuccess
         * form a small state machine: execute moves from idle to loading, notifyLoadEnd moves back
         * to idle and records the outcome, and after a successful load later execute calls are
         * ignored. The four loaders below repeat this structure.
         */
        private boolean mIsLoadSuccess;
        private boolean mIsLoading;
        /**
         * Non-null only between load() and notifyLoadEnd. isAvailable relies on this to stop API
         * callbacks once the load has ended.
         */
        private FreeDialog mDialog;
        private WeakReference<PaymentActivity> mActivityRef;
        /**
         * Weak references to the dialog's views. They stay null until the dialog's onCreate runs
         * and are cleared again by notifyLoadEnd.
         */
        private WeakReference<View> mDialogBtnRetry;
        private WeakReference<TextView> mDialogText;
        private String mOrderNo;

        public AlipyOrderInfoLoader(PaymentActivity supportActivity, String orderID) {
            setFlagShow(7);
            mActivityRef = new WeakReference<PaymentActivity>(supportActivity);
            mOrderNo = orderID;
        }

        private PaymentActivity getAddVipActivity() {
            return mActivityRef == null ? null : mActivityRef.get();
        }

        /**
         * Calling execute while a load runs throws IllegalAccessError, and after a successful load
         * it returns without doing anything. Otherwise it marks the load as running under the lock
         * and opens the dialog, whose creation starts the request.
         */
        public void execute() {
            synchronized (this) {
                if (mIsLoading) {
                    throw new IllegalAccessError("加载已经发起，并且没有结束");
                }
                if (mIsLoadSuccess) { // 已经加载成功，不用加载
                    return;
                }
                mIsLoading = true;
            }
            load();
        }

        /**
         * Ends the current load. It records the outcome and clears the dialog and view references
         * under the lock, which makes isAvailable false, then dismisses the dialog outside the
         * lock. Calling it when no load is running throws IllegalStateException, so each load must
         * end once only: by cancel or by a non-network onShowEnd.
         */
        private void notifyLoadEnd(boolean isSuccess) {
            Dialog dialog;
            synchronized (this) {
                if (!mIsLoading) {
                    throw new IllegalStateException("已经加载结束或者尚未开始");
                }
                mIsLoadSuccess = isSuccess;
                mIsLoading = false;

                dialog = mDialog;
                mDialog = null;
                mDialogText = null;
                mDialogBtnRetry = null;
            }
            // The isShowing check matters on the cancel path, where cancel() has already closed
            // the dialog before this listener runs.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        /**
         * The request is not started here. The dialog's onCreate, which runs on show, looks up its
         * views, wires cancel and retry, and calls startAssestApi. Back and outside touches cannot
         * close the dialog, so the cancel button is the only way out; its cancel() reaches
         * notifyLoadEnd(false) through the cancel listener.
         */
        private void load() {
            mDialog = new FreeDialog(mActivityRef.get(), R.layout.house_list_dialog_load_cityarea) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    TextView dialogText = (TextView) findViewByID(R.id.text);
                    dialogText.setText("正在获取订单信息...");
                    View dialogBtnCancel = findViewByID(R.id.btnCancel); // 取消
                    View dialogBtnRetry = findViewByID(R.id.btnOk); // 重试

                    // These references must be set before startAssestApi below, which reads the
                    // retry button at once.
                    mDialogText = new WeakReference<TextView>(dialogText);
                    mDialogBtnRetry = new WeakReference<View>(dialogBtnRetry);

                    dialogBtnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cancel();
                        }
                    });

                    dialogBtnRetry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startAssestApi();
                        }
                    });

                    // Starting here means the first request begins only after the dialog's views
                    // exist.
                    startAssestApi();
                }
            };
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

        /**
         * Hides retry, then sends the Alipay order request with the order number and the login
         * user's id; this loader serves as both the Available and the callback. With no valid
         * login user, only a toast appears and the dialog stays open until cancelled.
         */
        private void startAssestApi() {
            mDialogBtnRetry.get().setVisibility(View.GONE);
            PaymentActivity activity = getAddVipActivity();
            if (activity != null) {
                User user = activity.mData.getUserData().getLoginUser(true);
                if (user == null || EmptyUtil.isEmpty(user.userId)) {
                    ToastUtil.showShort("登录无效，请重新登录");
                } else {
                    AlipayPayApi api = new AlipayPayApi(this);
                    api.setOrderNo(mOrderNo);
                    api.setUserId(user.userId);
                    api.execute(this);
                }
            }
        }

        /**
         * Callbacks count only while the activity is alive and available and this load has not
         * ended. After notifyLoadEnd, the null dialog makes this false.
         */
        @Override
        public boolean isAvailable() {
            PaymentActivity activity = mActivityRef.get();
            return activity != null && activity.isAvailable() && mDialog != null;
        }

        /**
         * A network exception keeps the dialog open, shows an error and reveals retry; the load
         * does not end, so retry can send a new request. Any other outcome ends the load: status
         * 200 with a body passes the server's order string to AlipayPayManager, and anything else
         * shows a failure toast. The recorded success reflects only whether an exception came
         * back.
         */
        @Override
        protected void onShowEnd(ApiResponseHttp<String> result, Exception exception, HttpApiResponse.HARespFrom from) {

            if (ExceptionUtil.isNetworkException(exception)) {
                TextView textView = mDialogText.get();
                View btnRetry = mDialogBtnRetry.get();
                if (textView != null && btnRetry != null) {
                    textView.setText("网络错误\n解决问题后点击重试");
                    btnRetry.setVisibility(View.VISIBLE);
                } else {
                    Logx.e("AddVipLoader onShowEnd textView or btnRetry is null");
                }
            } else {
                PaymentActivity activity = getAddVipActivity();
                if (activity != null) {
                    if (result != null && result.getStatusCode() == 200 && result.getEntity() != null) {
                        String resultInfo = result.getEntity();
                        Logx.d("订单信息：" + result);
                        try {
                            AlipayPayManager payManager = new AlipayPayManager(activity);
                            // Exceptions from the payment manager are printed and swallowed, so
                            // the load still ends normally afterwards.
                            payManager.pay(resultInfo);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(activity, "获取订单信息失败", Toast.LENGTH_LONG).show();
                    }

                    // notifyLoadEnd runs before super, so isAvailable is already false while the
                    // base callback finishes.
                    notifyLoadEnd(exception != null ? false : true);
                    super.onShowEnd(result, exception, from);
                }
            }
        }

        @Override
        protected void onShowLoading(ApiResponseHttp<String> result, Exception exception, HttpApiResponse.HARespFrom from) {
            // Resets the dialog text each time a request starts, including a retry after a network
            // error.
            TextView textView = mDialogText.get();
            if (textView != null) {
                textView.setText("正在获取订单信息...");
            } else {
                Logx.e("AddVipLoader onShowLoading textView is null");
            }
            super.onShowLoading(result, exception, from);
        }

        @Override
        protected void onShowProgress(ApiResponseHttp<String> result, ProgressInfo progressInfo, Exception exception, HttpApiResponse.HARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                // The percentage is shown only above 0, so a zero reading keeps the previous text.
                // Example: 40 shows '正在获取订单信息...40%'.
                int progressPercentInt = progressInfo.getProgressPercentInt();
                if (progressPercentInt > 0) {
                    textView.setText("正在获取订单信息..." + progressPercentInt + "%");
                }
            } else {
                Logx.e("AddVipLoader onShowProgress textView is null");
            }
            super.onShowProgress(result, progressInfo, exception, from);
        }
    }

    /**
     * 银联支付获取数据
     */
    private static class PayOrderInfoLoader extends ApiRequestHttpUiCallback.UiCallback<SimpleUnion> implements Available {

        /**
         * Same load cycle as the Alipay loader, but it requests a UnionPay order through
         * UnionPayApi and reads a SimpleUnion body.
         */
        private boolean mIsLoadSuccess;
        private boolean mIsLoading;
        private FreeDialog mDialog;
        private WeakReference<PaymentActivity> mActivityRef;
        private WeakReference<View> mDialogBtnRetry;
        private WeakReference<TextView> mDialogText;
        private String mOrderNo;

        public PayOrderInfoLoader(PaymentActivity supportActivity, String orderID) {
            setFlagShow(7);
            mActivityRef = new WeakReference<PaymentActivity>(supportActivity);
            mOrderNo = orderID;
        }

        private PaymentActivity getAddVipActivity() {
            return mActivityRef == null ? null : mActivityRef.get();
        }

        public void execute() {
            synchronized (this) {
                if (mIsLoading) {
                    throw new IllegalAccessError("加载已经发起，并且没有结束");
                }
                if (mIsLoadSuccess) { // 已经加载成功，不用加载
                    return;
                }
                mIsLoading = true;
            }
            load();
        }

        private void notifyLoadEnd(boolean isSuccess) {
            Dialog dialog;
            synchronized (this) {
                if (!mIsLoading) {
                    throw new IllegalStateException("已经加载结束或者尚未开始");
                }
                mIsLoadSuccess = isSuccess;
                mIsLoading = false;

                dialog = mDialog;
                mDialog = null;
                mDialogText = null;
                mDialogBtnRetry = null;
            }
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        private void load() {
            mDialog = new FreeDialog(mActivityRef.get(), R.layout.house_list_dialog_load_cityarea) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    TextView dialogText = (TextView) findViewByID(R.id.text);
                    dialogText.setText("正在获取订单信息...");
                    View dialogBtnCancel = findViewByID(R.id.btnCancel); // 取消
                    View dialogBtnRetry = findViewByID(R.id.btnOk); // 重试

                    mDialogText = new WeakReference<TextView>(dialogText);
                    mDialogBtnRetry = new WeakReference<View>(dialogBtnRetry);

                    dialogBtnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cancel();
                        }
                    });

                    dialogBtnRetry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startAssestApi();
                        }
                    });

                    startAssestApi();
                }
            };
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
            mDialogBtnRetry.get().setVisibility(View.GONE);
            PaymentActivity activity = getAddVipActivity();
            if (activity != null) {
                MainData data = (MainData) MainData.getInstance();
                User user = data.getUserData().getLoginUser(true);
                if (user == null || EmptyUtil.isEmpty(user.userId)) {
                    ToastUtil.showShort("登录无效，请重新登录");
                } else {
                    UnionPayApi api = new UnionPayApi(this);
                    api.setOrderNo(mOrderNo);
                    api.setUserId(user.userId);
                    api.execute(this);
                }
            }
        }

        @Override
        public boolean isAvailable() {
            PaymentActivity activity = mActivityRef.get();
            return activity != null && activity.isAvailable() && mDialog != null;
        }

        @Override
        protected void onShowEnd(ApiResponseHttp<SimpleUnion> result, Exception exception, HttpApiResponse.HARespFrom from) {

            if (ExceptionUtil.isNetworkException(exception)) {
                TextView textView = mDialogText.get();
                View btnRetry = mDialogBtnRetry.get();
                if (textView != null && btnRetry != null) {
                    textView.setText("网络错误\n解决问题后点击重试");
                    btnRetry.setVisibility(View.VISIBLE);
                } else {
                    Logx.e("AddVipLoader onShowEnd textView or btnRetry is null");
                }
            } else {
                PaymentActivity activity = getAddVipActivity();
                if (activity != null) {
                    // A 200 reply whose result flag is false shows a short toast. A true flag
                    // triggers nothing more here. Either way the load then ends.
                    if (result != null && result.getStatusCode() == 200 && result.getEntity() != null) {
                        SimpleUnion resultInfo = result.getEntity();
                        if (!resultInfo.result) { // 获取订单信息失败
                            ToastUtil.showShort("获取订单信息失败");
                        }
                    } else {
                        Toast.makeText(activity, "获取订单信息失败", Toast.LENGTH_LONG).show();
                    }

                    notifyLoadEnd(exception != null ? false : true);
                    super.onShowEnd(result, exception, from);
                }
            }
        }

        @Override
        protected void onShowLoading(ApiResponseHttp<SimpleUnion> result, Exception exception, HttpApiResponse.HARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                textView.setText("正在获取订单信息...");
            } else {
                Logx.e("AddVipLoader onShowLoading textView is null");
            }
            super.onShowLoading(result, exception, from);
        }

        @Override
        protected void onShowProgress(ApiResponseHttp<SimpleUnion> result, ProgressInfo progressInfo, Exception exception, HttpApiResponse.HARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                int progressPercentInt = progressInfo.getProgressPercentInt();
                if (progressPercentInt > 0) {
                    textView.setText("正在获取订单信息..." + progressPercentInt + "%");
                }
            } else {
                Logx.e("AddVipLoader onShowProgress textView is null");
            }
            super.onShowProgress(result, progressInfo, exception, from);
        }
    }

    /**
     * 微信支付获取数据
     */
    private static class WeiXinOrderInfoLoader extends ApiRequestHttpUiCallback.UiCallback<SimpleWeiXinPay> implements Available {

        /**
         * Same load cycle again, requesting a WeChat order. On success it hands the signed fields
         * to the WeChat SDK instead of showing anything.
         */
        private boolean mIsLoadSuccess;
        private boolean mIsLoading;
        private FreeDialog mDialog;
        private WeakReference<PaymentActivity> mActivityRef;
        private WeakReference<View> mDialogBtnRetry;
        private WeakReference<TextView> mDialogText;
        private String mOrderNo;

        public WeiXinOrderInfoLoader(PaymentActivity supportActivity, String orderID) {
            setFlagShow(7);
            mActivityRef = new WeakReference<PaymentActivity>(supportActivity);
            mOrderNo = orderID;
        }

        private PaymentActivity getAddVipActivity() {
            return mActivityRef == null ? null : mActivityRef.get();
        }

        public void execute() {
            synchronized (this) {
                if (mIsLoading) {
                    throw new IllegalAccessError("加载已经发起，并且没有结束");
                }
                if (mIsLoadSuccess) { // 已经加载成功，不用加载
                    return;
                }
                mIsLoading = true;
            }
            load();
        }

        private void notifyLoadEnd(boolean isSuccess) {
            Dialog dialog;
            synchronized (this) {
                if (!mIsLoading) {
                    throw new IllegalStateException("已经加载结束或者尚未开始");
                }
                mIsLoadSuccess = isSuccess;
                mIsLoading = false;

                dialog = mDialog;
                mDialog = null;
                mDialogText = null;
                mDialogBtnRetry = null;
            }
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        private void load() {
            mDialog = new FreeDialog(mActivityRef.get(), R.layout.house_list_dialog_load_cityarea) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    TextView dialogText = (TextView) findViewByID(R.id.text);
                    dialogText.setText("正在获取订单信息...");
                    View dialogBtnCancel = findViewByID(R.id.btnCancel); // 取消
                    View dialogBtnRetry = findViewByID(R.id.btnOk); // 重试

                    mDialogText = new WeakReference<TextView>(dialogText);
                    mDialogBtnRetry = new WeakReference<View>(dialogBtnRetry);

                    dialogBtnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cancel();
                        }
                    });

                    dialogBtnRetry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startAssestApi();
                        }
                    });

                    startAssestApi();
                }
            };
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
            mDialogBtnRetry.get().setVisibility(View.GONE);
            PaymentActivity activity = getAddVipActivity();
            if (activity != null) {
                User user = activity.mData.getUserData().getLoginUser(true);
                if (user == null || EmptyUtil.isEmpty(user.userId)) {
                    ToastUtil.showShort("登录无效，请重新登录");
                } else {
                    WeiXinPayApi api = new WeiXinPayApi(this);
                    api.setOrderNo(mOrderNo);
                    api.setUserId(user.userId);
                    api.execute(this);
                }
            }
        }

        @Override
        public boolean isAvailable() {
            PaymentActivity activity = mActivityRef.get();
            return activity != null && activity.isAvailable() && mDialog != null;
        }

        @Override
        protected void onShowEnd(ApiResponseHttp<SimpleWeiXinPay> result, Exception exception, HttpApiResponse.HARespFrom from) {

            if (ExceptionUtil.isNetworkException(exception)) {
                TextView textView = mDialogText.get();
                View btnRetry = mDialogBtnRetry.get();
                if (textView != null && btnRetry != null) {
                    textView.setText("网络错误\n解决问题后点击重试");
                    btnRetry.setVisibility(View.VISIBLE);
                } else {
                    Logx.e("AddVipLoader onShowEnd textView or btnRetry is null");
                }
            } else {
                PaymentActivity activity = getAddVipActivity();
                if (activity != null) {
                    if (result != null && result.getStatusCode() == 200 && result.getEntity() != null) {
                        SimpleWeiXinPay resultInfo = result.getEntity();
                        System.out.println("获取到的订单信息：" + resultInfo);

                        // The PayReq is filled from the server's fields plus the fixed package
                        // value 'Sign=WXPay' that the WeChat SDK uses for app payments. The
                        // signature comes from the server, so nothing is signed on the client.
                        PayReq req = new PayReq();
                        req.appId = APP_ID;
                        req.partnerId = resultInfo.partnerid;
                        req.prepayId = resultInfo.prepayid;
                        req.packageValue = "Sign=WXPay";
                        req.nonceStr = resultInfo.noncestr;
                        req.timeStamp = resultInfo.timestamp;
                        req.sign = resultInfo.sign;

                        // registerApp runs just before sendReq, which hands the request to the
                        // WeChat client; this loader receives no payment result itself.
                        IWXAPI msgApi = WXAPIFactory.createWXAPI(activity, null);
                        msgApi.registerApp(APP_ID);
                        msgApi.sendReq(req);

                    } else {
                        Toast.makeText(activity, "获取订单信息失败", Toast.LENGTH_LONG).show();
                    }

                    notifyLoadEnd(exception != null ? false : true);
                    super.onShowEnd(result, exception, from);
                }
            }
        }

        @Override
        protected void onShowLoading(ApiResponseHttp<SimpleWeiXinPay> result, Exception exception, HttpApiResponse.HARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                textView.setText("正在获取订单信息...");
            } else {
                Logx.e("AddVipLoader onShowLoading textView is null");
            }
            super.onShowLoading(result, exception, from);
        }

        @Override
        protected void onShowProgress(ApiResponseHttp<SimpleWeiXinPay> result, ProgressInfo progressInfo, Exception exception, HttpApiResponse.HARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                int progressPercentInt = progressInfo.getProgressPercentInt();
                if (progressPercentInt > 0) {
                    textView.setText("正在获取订单信息..." + progressPercentInt + "%");
                }
            } else {
                Logx.e("AddVipLoader onShowProgress textView is null");
            }
            super.onShowProgress(result, progressInfo, exception, from);
        }
    }

    /**
     * 余额支付
     */
    private static class AccountPayLoader extends ApiRequestSocketUiCallback.UiCallback<com.quavozo.app.api.impl.entity.SimpleResult> implements Available {

        /**
         * Balance payment over the socket API, using the same load cycle as the order loaders. Its
         * dialog starts with the title '正在获取订单号' and text '提示', and onShowLoading replaces that
         * text with '正在支付...'.
         */
        private boolean mIsLoadSuccess;
        private boolean mIsLoading;
        private FreeDialog mDialog;
        private WeakReference<PaymentActivity> mActivityRef;
        private WeakReference<View> mDialogBtnRetry;
        private WeakReference<TextView> mDialogText;
        private String mOrderNo;

        public AccountPayLoader(PaymentActivity activity, String orderID) {
            setFlagShow(7);
            mActivityRef = new WeakReference<PaymentActivity>(activity);
            mOrderNo = orderID;
        }

        private PaymentActivity getPaymentActivity() {
            return mActivityRef == null ? null : mActivityRef.get();
        }

        public void execute() {
            synchronized (this) {
                if (mIsLoading) {
                    throw new IllegalAccessError("加载已经发起，并且没有结束");
                }
                if (mIsLoadSuccess) { // 已经加载成功，不用加载
                    return;
                }
                mIsLoading = true;
            }
            load();
        }

        private void notifyLoadEnd(boolean isSuccess) {
            Dialog dialog;
            synchronized (this) {
                if (!mIsLoading) {
                    throw new IllegalStateException("已经加载结束或者尚未开始");
                }
                mIsLoadSuccess = isSuccess;
                mIsLoading = false;

                dialog = mDialog;
                mDialog = null;
                mDialogText = null;
                mDialogBtnRetry = null;
            }
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        private void load() {
            mDialog = new FreeDialog(mActivityRef.get(), R.layout.house_list_dialog_load_cityarea) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    TextView dialogText = (TextView) findViewByID(R.id.text);
                    dialogText.setText("提示");
                    TextView title = (TextView) findViewByID(R.id.title);
                    title.setText("正在获取订单号");
                    View dialogBtnCancel = findViewByID(R.id.btnCancel); // 取消
                    View dialogBtnRetry = findViewByID(R.id.btnOk); // 重试

                    mDialogText = new WeakReference<TextView>(dialogText);
                    mDialogBtnRetry = new WeakReference<View>(dialogBtnRetry);

                    dialogBtnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cancel();
                        }
                    });

                    dialogBtnRetry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startAssestApi();
                        }
                    });

                    startAssestApi();
                }
            };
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

        /**
         * Unlike the order loaders, this reads the user with getLoginUser(false) and checks only
         * that a user exists, not that its id is non-empty.
         */
        private void startAssestApi() {
            mDialogBtnRetry.get().setVisibility(View.GONE);
            PaymentActivity fragment = getPaymentActivity();
            if (fragment != null) {
                MainData data = (MainData) MainData.getInstance();
                User user = data.getUserData().getLoginUser(false);
                if (user == null) {
                    ToastUtil.showShort("登录无效，请重新登录");
                } else {
                    BalancePayApi api = new BalancePayApi(this);
                    api.setUserId(user.userId);
                    api.setOrderNo(mOrderNo);
                    api.execute(this);
                }
            }
        }

        @Override
        public boolean isAvailable() {
            PaymentActivity activity = mActivityRef.get();
            return activity != null && activity.isAvailable() && mDialog != null;
        }

        /**
         * Status -1002 gives the '余额不足' toast. Status 0 sets RESULT_OK and finishes the activity
         * before notifyLoadEnd dismisses the dialog. Any other status, or a non-network exception,
         * is reported as failure. Network errors keep the dialog open with retry, as in the order
         * loaders.
         */
        @Override
        protected void onShowEnd(ApiResponse<SimpleResult> result, Exception exception, SocketApiResponse.SARespFrom from) {
            if (ExceptionUtil.isNetworkException(exception)) {
                TextView textView = mDialogText.get();
                View btnRetry = mDialogBtnRetry.get();
                if (textView != null && btnRetry != null) {
                    textView.setText("网络错误\n解决问题后点击重试");
                    btnRetry.setVisibility(View.VISIBLE);
                } else {
                    Logx.e("CityAreaLoader onShowEnd textView or btnRetry is null");
                }
            } else {
                PaymentActivity fragment = getPaymentActivity();
                if (fragment != null) {
                    if (result != null && result.getStatusCode() == -1002) {
                        Toast.makeText(fragment, "余额不足", Toast.LENGTH_SHORT).show();
                    } else if (result != null && result.getStatusCode() == 0) {
                        Toast.makeText(fragment, "支付成功", Toast.LENGTH_SHORT).show();
                        Intent i = new Intent();
                        fragment.setResult(Activity.RESULT_OK, i);
                        fragment.finish();
                    } else {
                        Toast.makeText(fragment, "支付失败", Toast.LENGTH_SHORT).show();
                    }

                    notifyLoadEnd(exception != null ? false : true);

                }
            }
        }

        @Override
        protected void onShowLoading(ApiResponse<SimpleResult> result, Exception exception, SocketApiResponse.SARespFrom from) {
            // Unlike the order loaders, the loading and progress callbacks here do not call super.
            TextView textView = mDialogText.get();
            if (textView != null) {
                textView.setText("正在支付...");
            } else {
                Logx.e("CityAreaLoader onShowLoading textView is null");
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<SimpleResult> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                int progressPercentInt = progressInfo.getProgressPercentInt();
                if (progressPercentInt > 0) {
                    textView.setText("正在支付..." + progressPercentInt + "%");
                }
            } else {
                Logx.e("CityAreaLoader onShowProgress textView is null");
            }
        }
    }

    /**
     * KB支付
     */
    private static class KBPayLoader extends ApiRequestSocketUiCallback.UiCallback<com.quavozo.app.api.impl.entity.SimpleResult> implements Available {

        /**
         * Identical to the balance loader except that it sends the order through KBPayApi.
         * Statuses -1002 and 0 are handled the same way, including the same '余额不足' toast.
         */
        private boolean mIsLoadSuccess;
        private boolean mIsLoading;
        private FreeDialog mDialog;
        private WeakReference<PaymentActivity> mActivityRef;
        private WeakReference<View> mDialogBtnRetry;
        private WeakReference<TextView> mDialogText;
        private String mOrderNo;

        public KBPayLoader(PaymentActivity activity, String orderID) {
            setFlagShow(7);
            mActivityRef = new WeakReference<PaymentActivity>(activity);
            mOrderNo = orderID;
        }

        private PaymentActivity getPaymentActivity() {
            return mActivityRef == null ? null : mActivityRef.get();
        }

        public void execute() {
            synchronized (this) {
                if (mIsLoading) {
                    throw new IllegalAccessError("加载已经发起，并且没有结束");
                }
                if (mIsLoadSuccess) { // 已经加载成功，不用加载
                    return;
                }
                mIsLoading = true;
            }
            load();
        }

        private void notifyLoadEnd(boolean isSuccess) {
            Dialog dialog;
            synchronized (this) {
                if (!mIsLoading) {
                    throw new IllegalStateException("已经加载结束或者尚未开始");
                }
                mIsLoadSuccess = isSuccess;
                mIsLoading = false;

                dialog = mDialog;
                mDialog = null;
                mDialogText = null;
                mDialogBtnRetry = null;
            }
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        private void load() {
            mDialog = new FreeDialog(mActivityRef.get(), R.layout.house_list_dialog_load_cityarea) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    TextView dialogText = (TextView) findViewByID(R.id.text);
                    dialogText.setText("提示");
                    TextView title = (TextView) findViewByID(R.id.title);
                    title.setText("正在获取订单号");
                    View dialogBtnCancel = findViewByID(R.id.btnCancel); // 取消
                    View dialogBtnRetry = findViewByID(R.id.btnOk); // 重试

                    mDialogText = new WeakReference<TextView>(dialogText);
                    mDialogBtnRetry = new WeakReference<View>(dialogBtnRetry);

                    dialogBtnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cancel();
                        }
                    });

                    dialogBtnRetry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startAssestApi();
                        }
                    });

                    startAssestApi();
                }
            };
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
            mDialogBtnRetry.get().setVisibility(View.GONE);
            PaymentActivity fragment = getPaymentActivity();
            if (fragment != null) {
                MainData data = (MainData) MainData.getInstance();
                User user = data.getUserData().getLoginUser(false);
                if (user == null) {
                    ToastUtil.showShort("登录无效，请重新登录");
                } else {
                    KBPayApi api = new KBPayApi(this);
                    api.setUserId(user.userId);
                    api.setOrderNo(mOrderNo);
                    api.execute(this);
                }
            }
        }

        @Override
        public boolean isAvailable() {
            PaymentActivity activity = mActivityRef.get();
            return activity != null && activity.isAvailable() && mDialog != null;
        }

        @Override
        protected void onShowEnd(ApiResponse<SimpleResult> result, Exception exception, SocketApiResponse.SARespFrom from) {
            if (ExceptionUtil.isNetworkException(exception)) {
                TextView textView = mDialogText.get();
                View btnRetry = mDialogBtnRetry.get();
                if (textView != null && btnRetry != null) {
                    textView.setText("网络错误\n解决问题后点击重试");
                    btnRetry.setVisibility(View.VISIBLE);
                } else {
                    Logx.e("CityAreaLoader onShowEnd textView or btnRetry is null");
                }
            } else {
                PaymentActivity fragment = getPaymentActivity();
                if (fragment != null) {
                    if (result != null && result.getStatusCode() == -1002) {
                        Toast.makeText(fragment, "余额不足", Toast.LENGTH_SHORT).show();
                    } else if (result != null && result.getStatusCode() == 0) {
                        Toast.makeText(fragment, "支付成功", Toast.LENGTH_SHORT).show();
                        Intent i = new Intent();
                        fragment.setResult(Activity.RESULT_OK, i);
                        fragment.finish();
                    } else {
                        Toast.makeText(fragment, "支付失败", Toast.LENGTH_SHORT).show();
                    }

                    notifyLoadEnd(exception != null ? false : true);

                }
            }
        }

        @Override
        protected void onShowLoading(ApiResponse<SimpleResult> result, Exception exception, SocketApiResponse.SARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                textView.setText("正在支付...");
            } else {
                Logx.e("CityAreaLoader onShowLoading textView is null");
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<SimpleResult> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                int progressPercentInt = progressInfo.getProgressPercentInt();
                if (progressPercentInt > 0) {
                    textView.setText("正在支付..." + progressPercentInt + "%");
                }
            } else {
                Logx.e("CityAreaLoader onShowProgress textView is null");
            }
        }
    }

    /**
     * Asks the user to confirm a balance payment, as an inner class so its confirm button can call
     * startBalancePay with the activity's mOrderNo. mDialog exists only after show, so dismiss
     * must follow show. Views are looked up in the dialog's onCreate because they exist only once
     * its layout is inflated.
     */
    public class PayBalanceDialog {

        private View mCancelBtn;
        private View mOkBtn;
        private TextView mTitle;
        private TextView mMessage;
        private FreeDialog mDialog;
        private String mTitleStr;
        private String mMessageStr;

        public PayBalanceDialog(String str, String message) {
            super();
            mTitleStr = str;
            mMessageStr = message;
        }

        public void show() {
            // Touching outside closes this dialog without starting a payment.
            mDialog = new FreeDialog(getContext(), R.layout.dialog_picture_upload) {

                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    PayBalanceDialog.this.initView();
                }
            };
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.show();
        }

        public void dismiss() {
            mDialog.dismiss();
        }

        private void initView() {
            mTitle = (TextView) mDialog.findViewByID(R.id.dialogTitle);
            mMessage = (TextView) mDialog.findViewByID(R.id.message);
            mOkBtn = mDialog.findViewByID(R.id.okBtn);
            mCancelBtn = mDialog.findViewByID(R.id.cancelBtn);
            mTitle.setText(mTitleStr);
            mMessage.setText(mMessageStr);
            mOkBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts the loader, then dismisses. mOrderNo here is the activity's field,
                    // set earlier by payBalance.
                    startBalancePay(mOrderNo);
                    mDialog.dismiss();
                }
            });
            mCancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                }
            });
        }
    }

    /**
     * Same confirmation as PayBalanceDialog, but its confirm button starts the KB loader through
     * startKbPay.
     */
    public class PayKBDialog {

        private View mCancelBtn;
        private View mOkBtn;
        private TextView mTitle;
        private TextView mMessage;
        private FreeDialog mDialog;
        private String mTitleStr;
        private String mMessageStr;

        public PayKBDialog(String str, String message) {
            super();
            mTitleStr = str;
            mMessageStr = message;
        }

        public void show() {
            mDialog = new FreeDialog(getContext(), R.layout.dialog_picture_upload) {

                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    PayKBDialog.this.initView();
                }
            };
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.show();
        }

        public void dismiss() {
            mDialog.dismiss();
        }

        private void initView() {
            mTitle = (TextView) mDialog.findViewByID(R.id.dialogTitle);
            mMessage = (TextView) mDialog.findViewByID(R.id.message);
            mOkBtn = mDialog.findViewByID(R.id.okBtn);
            mCancelBtn = mDialog.findViewByID(R.id.cancelBtn);
            mTitle.setText(mTitleStr);
            mMessage.setText(mMessageStr);
            mOkBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startKbPay(mOrderNo);
                    mDialog.dismiss();
                }
            });
            mCancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                }
            });
        }
    }

    /**
     * 回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For request code 2222, RESULT_OK is passed on and the activity finishes; any other
        // result is ignored, and super is not called on this branch. Every other request code
        // reads the 'pay_result' extra, matched case-insensitively: 'success' sets RESULT_OK and
        // finishes, 'fail' and 'cancel' only show a toast, and other values do nothing visible. A
        // null intent skips the check, and a non-null one is expected to carry that extra.
        if (requestCode == 2222) {
            if (resultCode == RESULT_OK) {
                setResult(Activity.RESULT_OK);
                finish();
            }
        } else { // 根据 pay_result 处理支付结果
            if (data != null) {
                String msg = "";
                String str = data.getExtras().getString("pay_result");
                if (str.equalsIgnoreCase("success")) {
                    msg = "支付成功！";
                    ToastUtil.showShort(msg);
                    setResult(Activity.RESULT_OK);
                    finish();
                } else if (str.equalsIgnoreCase("fail")) {
                    msg = "支付失败 ";
                    ToastUtil.showShort(msg);
                } else if (str.equalsIgnoreCase("cancel")) {
                    msg = "您已取消了本次订单的支付！";
                    ToastUtil.showShort(msg);
                }
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
