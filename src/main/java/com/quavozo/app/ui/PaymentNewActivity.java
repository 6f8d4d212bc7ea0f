/*
 * Shows the payment page for one order. The order number, the price and a description arrive as
 * intent extras, and the page shows the total while the user picks a payment method. On start it
 * queries the account balance, and also the reserve fund when the principal flag is set, and it
 * enables those options only when the returned amount covers the price. Submit sends the order
 * number down one path per method: balance and reserve go through a confirmation dialog, WeChat
 * and AlipayPayApi go through loader objects that show a blocking dialog with cancel and retry,
 * and mSeetlementJd and mSeetlementUnion go to WapPayManager. The page closes as paid when a
 * loader, onActivityResult or the user flag checked in onRestart calls setResult(RESULT_OK) and
 * finishes.
 */
package com.quavozo.app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.BaseActivity;
import com.quavozo.app.Host;
import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestHttpUiCallback;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.ApiResponseHttp;
import com.quavozo.app.api.impl.AlipayPayApi;
import com.quavozo.app.api.impl.BalancePayApi;
import com.quavozo.app.api.impl.PrincipalPayApi;
import com.quavozo.app.api.impl.RichUserAccountApi;
import com.quavozo.app.api.impl.UnionPayApi;
import com.quavozo.app.api.impl.UserAccountInfoGetApi;
import com.quavozo.app.api.impl.WeiXinPayApi;
import com.quavozo.app.api.impl.entity.RichUserAccount;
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
 * Every path that treats the order as paid calls setResult(RESULT_OK) before finish, so a caller
 * started through open gets RESULT_OK. The back key finishes without setting a result.
 */
public class PaymentNewActivity extends BaseActivity {

    private View mSubmit;
    /**
     * Receives the HTML total built by putValues, and stays unset when the price is negative or
     * the description is missing.
     */
    private TextView mPrice;
    /**
     * mOrderNo starts from the intent and is written again by payBalance and payPrincipal, because
     * the confirmation dialog's OK button reads this field. mPriceStr is the price text shown in
     * the total: either the string extra as given or the float rendered by String.valueOf.
     */
    private String mOrderNo, mPriceStr, mPriceInfo;
    /**
     * This numeric price is compared with the balance and reserve amounts. It stays 0 when the
     * float extra is absent and the string extra is empty.
     */
    private float mPriceNumber;
    private SupportBar mSupportBar;
    /**
     * mSeetlementYue and mSeetlementPrincipal are enabled only by updateAccount and
     * updatePrincipal, once their query shows enough money.
     */
    private RadioButton mSeetlementAlipay, mSeetlementWeiXin, mSeetlementJd, mSeetlementUnion, mSeetlementYue, mSeetlementPrincipal;
    /**
     * Shared singleton. The balance queries and loaders take the logged-in user from it, and
     * onRestart reads and resets the payment response stored on that user.
     */
    private MainData mData = (MainData) MainData.getInstance();
    /**
     * Set from the principal extra. When it is true, the reserve option is made visible and its
     * amount is queried; when false, neither happens.
     */
    private boolean IsPrincipal;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        // These keys match the ones written by the open overloads: one overload supplies the price
        // as a float, another as a string.
        mOrderNo = getIntent().getStringExtra("extra_orderNo");
        mPriceNumber = getIntent().getFloatExtra("extra_payment_price_num", 0f);
        mPriceStr = getIntent().getStringExtra("extra_payment_price_num_string");
        // A zero float with a non-empty string means the string overload was used, so "12.50"
        // gives mPriceNumber 12.5 and mPriceStr stays "12.50". Otherwise the float wins and the
        // text is rebuilt, so 12.5f becomes "12.5" and a missing price becomes "0.0". A string
        // that is not a number makes parseFloat throw NumberFormatException here.
        if (mPriceNumber == 0f && !EmptyUtil.isEmpty(mPriceStr)) {
            mPriceNumber = Float.parseFloat(mPriceStr);
        } else {
            mPriceStr = String.valueOf(mPriceNumber);
        }
        mPriceInfo = getIntent().getStringExtra("extra_payment_price_info");
        IsPrincipal = getIntent().getBooleanExtra("extra_payment_is_principal", false);
        setContentView(R.layout.activity_payment);
        mSubmit = findViewByID(R.id.submit);
        mPrice = (TextView) findViewByID(R.id.sumPrice);
        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("支付");
        mSeetlementAlipay = (RadioButton) findViewByID(R.id.radioAlipay);
        mSeetlementYue = (RadioButton) findViewByID(R.id.radioBalance);
        mSeetlementWeiXin = (RadioButton) findViewByID(R.id.radioWeixin);
        mSeetlementJd = (RadioButton) findViewByID(R.id.radioJD);
        mSeetlementUnion = (RadioButton) findViewByID(R.id.radioUnion);
        mSeetlementPrincipal = (RadioButton) findViewByID(R.id.radioPrincipal);
        // This only turns the reserve option on; with the flag false, its visibility stays as the
        // layout defines it.
        if (IsPrincipal) {
            mSeetlementPrincipal.setVisibility(View.VISIBLE);
        }
        // The if-chain acts on the first checked radio in the order written, and a click with none
        // checked does nothing. Balance and principal only open a confirmation dialog; the other
        // branches pass the order number straight to their payment path.
        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSeetlementAlipay.isChecked()) {
                    payAlipay(mOrderNo);
                } else if (mSeetlementYue.isChecked()) {
                    payBalance(mOrderNo);
                } else if (mSeetlementWeiXin.isChecked()) {
                    payWeiXin(mOrderNo);
                } else if (mSeetlementJd.isChecked()) {
                    // These two methods leave this class: a fresh WapPayManager bound to this
                    // activity receives only the order number.
                    new WapPayManager(PaymentNewActivity.this).payJd(mOrderNo);
                } else if (mSeetlementUnion.isChecked()) {
                    new WapPayManager(PaymentNewActivity.this).payUnion(mOrderNo);
                } else if (mSeetlementPrincipal.isChecked()) {
                    payPrincipal(mOrderNo);
                }
            }
        });
        // putValues needs the price fields settled above. showKBUi comes last because its query
        // callbacks update radios that must already be looked up.
        putValues();
        showKBUi();
    }

    private void putValues() {
        // A negative price or a missing description leaves the total blank and only shows a
        // failure toast; a price of 0 still passes.
        if (mPriceNumber < 0.0f || mPriceInfo == null) {
            Toast.makeText(getContext(), "订单描述获取失败", Toast.LENGTH_SHORT).show();
        } else {
            // Builds the grey description, a line break, then 共计, the price in bold enlarged red
            // and 元. For mPriceStr "12.5" the second line reads 共计12.5元.
            String infoText = "<font color='#999999'>" + mPriceInfo + "</font>" +
                    "<br>" +
                    "<font color='#999999'>共计</font>" +
                    "<b>" +
                    "<big>" +
                    "<font color='#ff9797'>" + mPriceStr + "</font>" +
                    "</big>" +
                    "</b>" +
                    "<font color='#999999'>元</font>";
            mPrice.setText(Html.fromHtml(infoText));
        }
    }

    private void showKBUi() {
        // The balance option starts disabled so it cannot be picked before updateAccount has
        // compared the balance with the price. A failed query leaves it disabled.
        mSeetlementYue.setEnabled(false);
        selectAccountMoney();
        if (IsPrincipal) {
            // The reserve query runs only for principal payments, matching the visibility set in
            // onCreateSupport.
            selectRichAccountMoney();
        }
        // The alipay option is hidden on every start, whatever the extras say.
        mSeetlementAlipay.setVisibility(View.GONE);
    }

    /**
     * Rebuilds the balance radio label from result.currentMoney and enables the radio only when
     * the balance covers the price. A null result changes nothing.
     */
    private void updateAccount(UserAccountInfo result) {
        if (result != null) {
            // Stays empty when parsing fails, so the label is cleared and the radio keeps its
            // current enabled state, which after showKBUi is disabled.
            String moneyStr = "";
            try {
                StringBuilder builder = new StringBuilder();
                builder.append("余额支付");
                builder.append("<small> 账户余额：" + result.currentMoney + "元" + "</small>");
                // currentMoney is a string, and a non-numeric or null value makes parseDouble
                // throw, which the catch only logs. With "8.5" and price 10 the radio is disabled
                // and the shortage note is added; with "10" and price 10 it is enabled, since
                // equal amounts pass.
                double balance = Double.parseDouble(result.currentMoney);
                // The full balance, including its fractional part, is compared with the price.
                if ((float) balance < mPriceNumber) {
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
                moneyStr = builder.toString();
            } catch (Exception e) {
                Logx.d("PaymentActivity#updateAccount: 账户余额类型转换错误");
            }
            mSeetlementYue.setText(Html.fromHtml(moneyStr));
        }
    }


    /**
     * Same label-and-enable pattern as updateAccount, but the amount is already a float. For
     * example, amount 20.0 with price 15.5 enables the radio, while amount 15.0 disables it and
     * adds the shortage note.
     */
    private void updatePrincipal(float amount) {
        String moneyStr = "";
        try {
            StringBuilder builder = new StringBuilder();
            builder.append("富租金储备金 ");
            builder.append("<small> 可用余额：" + amount + "元" + "</small>");
            // Like the balance check, this compares the amount directly with the price, with no
            // truncation.
            if (amount < mPriceNumber) {
                builder.append("<br/>");
                builder.append("<small>");
                builder.append("<font color='#ff903e'>");
                builder.append("储备金余额不足以支付该订单");
                builder.append("</font>");
                builder.append("</small>");
                mSeetlementPrincipal.setEnabled(false);
            } else {
                mSeetlementPrincipal.setEnabled(true);
            }
            moneyStr = builder.toString();
        } catch (Exception e) {
            Logx.d("PaymentActivity#mSeetlementPrincipal: 账户余额类型转换错误");
        }
        // The label is set after the try, so it always shows the last build. The amount prints as
        // Java float text, such as 20.0 rather than 20.
        mSeetlementPrincipal.setText(Html.fromHtml(moneyStr));
    }

    private void payAlipay(String orderNo) {
        loadDataAlipay(orderNo);
    }

    /**
     * Kept in a field so the click listener created inside its own constructor call can dismiss
     * it; a local variable cannot be referenced there before it is assigned.
     */
    private SimpleTextDialog mWxDialog;

    private void payWeiXin(String orderNo) {
        // Each click creates and registers a new IWXAPI, and payment is requested only when the
        // client app reports that it is installed.
        IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
        msgApi.registerApp("YOUR_WX_APP_ID");
        if (!msgApi.isWXAppInstalled()) {
            mWxDialog = new SimpleTextDialog(this, "提示", "您还没有安装微信客户端",
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The button opens a page under Host.getPHPAddress(), with the package
                            // name as a query, in whatever app handles ACTION_VIEW, then closes
                            // the prompt.
                            Uri uri = Uri.parse(Host.getPHPAddress() + "o/simple.jsp?pkgname=com.tencent.mm");
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                            mWxDialog.dismiss();
                        }
                    });
            mWxDialog.show();
        } else {
            // With the client installed, the server's order parameters are fetched first, and the
            // loader sends the pay request once they arrive.
            loadDataWinXin(orderNo);
        }
    }

    /**
     * Stores the order number for the dialog's OK handler and then asks for confirmation; the
     * false flag makes OK call startBalancePay.
     */
    private void payBalance(String orderNo) {
        mOrderNo = orderNo;
        PayBalanceDialog d = new PayBalanceDialog("支付选择", "是否使用余额支付", false);
        d.show();
    }

    /**
     * The true flag makes the dialog's OK handler call startPrincipalPay instead.
     */
    private void payPrincipal(String orderNo) {
        mOrderNo = orderNo;
        PayBalanceDialog d = new PayBalanceDialog("支付选择", "是否使用储备金支付", true);
        d.show();
    }

    /**
     * Each call builds a fresh loader, so its in-progress guard never sees an earlier click. The
     * loader shows its own dialog and calls WeiXinPayApi.
     */
    private void loadDataWinXin(String orderNo) {
        new WeiXinOrderInfoLoader(this, orderNo).execute();
    }

    /**
     * A new AlipyOrderInfoLoader fetches an order string from AlipayPayApi and hands it to
     * AlipayPayManager.
     */
    private void loadDataAlipay(String orderNo) {
        new AlipyOrderInfoLoader(this, mOrderNo).execute();
    }

    /**
     * Reached only from the balance confirmation dialog's OK button.
     */
    private void startBalancePay(String orderNo) {
        new AccountPayLoader(this, orderNo).execute();
    }

    /**
     * Reached only from the reserve confirmation dialog's OK button.
     */
    private void startPrincipalPay(String orderNo) {
        new PrincipalPayLoader(this, orderNo).execute();
    }

    /**
     * Back finishes without setResult, so the caller receives RESULT_CANCELED. Every other key
     * returns false without reaching the superclass handler.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                consumed = true;
                break;
        }
        return consumed;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // This runs after any restart, not only after WeChat. Only a successful WeChat result
        // closes the activity; otherwise the page stays open.
        User u = mData.getUserData().getLoginUser(false);
        // A missing login user falls to the else branch. Only a response value of 0 counts; any
        // other value, including the -1 written below, is logged as cancelled or failed.
        if (u != null && u.userPayResp == 0) {
            Logx.d("PaymentActivity#onRestart微信支付：user not is null && userPayResp is 0");
            // Resets the stored response to -1 before finishing so the same 0 cannot close a page
            // again on a later restart.
            u.userPayResp = -1;
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            Logx.d("PaymentActivity#onRestart微信支付：取消或失败");
        }
    }

    // 余额查询请求的标记，用于判断回调是否仍属于最近一次请求
    private Object mUserAccountInfoGetTag;
    /**
     * Holds the newest token for the reserve query. UserRichAccountInfoGetApiAvailable writes it
     * on construction and compares against it.
     */
    private Object mUserRichAccountInfoGetTag;

    /**
     * Availability check for the balance query. It pairs the WeakAvailable activity reference with
     * a private token that marks which request it belongs to.
     */
    private static class UserAccountInfoGetApiAvailable extends WeakAvailable {
        private Object mUserAccountInfoGetTag;

        public UserAccountInfoGetApiAvailable(PaymentNewActivity activity) {
            super(activity);
            mUserAccountInfoGetTag = new Object();
            // Publishing the token here makes every earlier instance stale, because the activity
            // now holds a different object.
            activity.mUserAccountInfoGetTag = mUserAccountInfoGetTag;
        }

        @Override
        public boolean isAvailable() {
            boolean available = false;
            if (super.isAvailable()) {
                PaymentNewActivity activity = (PaymentNewActivity) getObject();
                if (activity != null) {
                    // Identity comparison: true only while no newer balance query has replaced the
                    // token. super.isAvailable() is checked first, and a cleared activity
                    // reference yields false.
                    available = mUserAccountInfoGetTag == activity.mUserAccountInfoGetTag;
                }
            }
            return available;
        }
    }

    /**
     * Handles the balance reply. When getPaymentActivity returns null, the reply is dropped.
     */
    private static class UserAccountInfoGetApiCallback extends ApiRequestSocketUiCallback.UiCallback<UserAccountInfo> {
        private WeakObject<PaymentNewActivity> mActivity;

        public UserAccountInfoGetApiCallback(PaymentNewActivity activity) {
            mActivity = WeakObject.create(activity);
            setFlagShow(7);
        }

        private PaymentNewActivity getPaymentActivity() {
            return mActivity == null ? null : mActivity.get();
        }

        /**
         * The balance query shows no loading or progress UI; the radio stays disabled until
         * onShowEnd.
         */
        @Override
        protected void onShowLoading(ApiResponse<UserAccountInfo> response, Exception e, SocketApiResponse.SARespFrom from) {

        }

        @Override
        protected void onShowProgress(ApiResponse<UserAccountInfo> response, ProgressInfo progress, Exception e, SocketApiResponse.SARespFrom from) {

        }

        @Override
        protected void onShowEnd(ApiResponse<UserAccountInfo> response, Exception e, SocketApiResponse.SARespFrom from) {
            PaymentNewActivity activity = getPaymentActivity();
            if (activity != null) {
                // Status 0 is the only success. The entity's result field is cast to
                // UserAccountInfo, and a null result is reported like a failed query.
                if (response != null && response.getStatusCode() == 0) {
                    UserAccountInfo result = (UserAccountInfo) response.getEntity().result;
                    if (result == null) {
                        Toast.makeText(activity, "获取账户余额失败", Toast.LENGTH_SHORT).show();
                    } else {
                        activity.updateAccount(result);
                    }
                } else {
                    // On failure, an exception gets the 异常 toast, while a bad status or a missing
                    // response gets the 失败 toast.
                    if (e != null) {
                        Toast.makeText(activity, "获取账户余额异常", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(activity, "获取账户余额失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }


    }

    /**
     * Requires a logged-in user, because the user returned by getLoginUser(false) is dereferenced
     * directly. Building the Available first stores a new token on this activity, so any older
     * balance reply is judged unavailable.
     */
    private void selectAccountMoney() {
        String userId = mData.getUserData().getLoginUser(false).userId;
        UserAccountInfoGetApi accountInfoGetApi = new UserAccountInfoGetApi(new UserAccountInfoGetApiAvailable(this));
        accountInfoGetApi.setUserId(userId);
        accountInfoGetApi.execute(new UserAccountInfoGetApiCallback(this));
    }

    /**
     * Same token scheme as UserAccountInfoGetApiAvailable, with its own activity field so the
     * balance and reserve queries never invalidate each other.
     */
    private static class UserRichAccountInfoGetApiAvailable extends WeakAvailable {
        private Object mUserRichAccountInfoGetTag;

        public UserRichAccountInfoGetApiAvailable(PaymentNewActivity activity) {
            super(activity);
            mUserRichAccountInfoGetTag = new Object();
            activity.mUserRichAccountInfoGetTag = mUserRichAccountInfoGetTag;
        }

        @Override
        public boolean isAvailable() {
            boolean available = false;
            if (super.isAvailable()) {
                PaymentNewActivity activity = (PaymentNewActivity) getObject();
                if (activity != null) {
                    available = mUserRichAccountInfoGetTag == activity.mUserRichAccountInfoGetTag;
                }
            }
            return available;
        }
    }

    /**
     * Reserve-fund reply handler. It mirrors the balance callback but passes result.amount to
     * updatePrincipal.
     */
    private static class UserRichAccountInfoGetApiCallback extends ApiRequestSocketUiCallback.UiCallback<RichUserAccount> {
        private WeakObject<PaymentNewActivity> mActivity;

        public UserRichAccountInfoGetApiCallback(PaymentNewActivity activity) {
            mActivity = WeakObject.create(activity);
            setFlagShow(7);
        }

        private PaymentNewActivity getPaymentActivity() {
            return mActivity == null ? null : mActivity.get();
        }

        /**
         * No UI during the reserve query; the reserve radio keeps its layout state until the
         * reply.
         */
        @Override
        protected void onShowLoading(ApiResponse<RichUserAccount> response, Exception e, SocketApiResponse.SARespFrom from) {

        }

        @Override
        protected void onShowProgress(ApiResponse<RichUserAccount> response, ProgressInfo progress, Exception e, SocketApiResponse.SARespFrom from) {

        }

        @Override
        protected void onShowEnd(ApiResponse<RichUserAccount> response, Exception e, SocketApiResponse.SARespFrom from) {
            PaymentNewActivity activity = getPaymentActivity();
            if (activity != null) {
                // Success again means status 0 with a non-null entity result, and the balance
                // query's failure texts are reused.
                if (response != null && response.getStatusCode() == 0) {
                    RichUserAccount result = (RichUserAccount) response.getEntity().result;
                    if (result == null) {
                        Toast.makeText(activity, "获取账户余额失败", Toast.LENGTH_SHORT).show();
                    } else {
                        activity.updatePrincipal(result.amount);
                    }
                } else {
                    if (e != null) {
                        Toast.makeText(activity, "获取账户余额异常", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(activity, "获取账户余额失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }


    }

    /**
     * Same precondition as selectAccountMoney; called only from showKBUi when IsPrincipal is true.
     */
    private void selectRichAccountMoney() {
        String userId = mData.getUserData().getLoginUser(false).userId;
        RichUserAccountApi accountInfoGetApi = new RichUserAccountApi(new UserRichAccountInfoGetApiAvailable(this));
        accountInfoGetApi.setUserId(userId);
        accountInfoGetApi.execute(new UserRichAccountInfoGetApiCallback(this));
    }

    /**
     * Request code 2222 is handled on its own: only RESULT_OK is passed on and ends the page, and
     * the superclass is not called. Every other code reads a pay_result extra from the returned
     * data.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 2222) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        } else {
            // Without data nothing is inspected, but the superclass still receives the result
            // below.
            if (null != data) {
                Bundle b = data.getExtras();
                String str = b.getString("pay_result");
                // Matching ignores case, so "SUCCESS" and "success" both set RESULT_OK and finish.
                // fail and cancel only show a toast and leave the page open, and any other value
                // is ignored.
                if (str.equalsIgnoreCase("success")) {
                    setResult(RESULT_OK);
                    finish();
                } else if (str.equalsIgnoreCase("fail")) {
                    ToastUtil.showShort("支付失败 ");
                } else if (str.equalsIgnoreCase("cancel")) {
                    ToastUtil.showShort("您已取消了本次订单的支付！");
                }
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Float-price shortcut without the reserve option; it uses request code 100 like the full
     * overload.
     */
    public static void open(SupportActivity context, String orderNo, String priceInfo, float price) {
        open(context, orderNo, priceInfo, price, false);
    }

    /**
     * String-price variant. No float extra is written, so onCreateSupport reads 0f and parses this
     * string, and the principal flag defaults to false. The caller chooses the request code.
     */
    public static void open(SupportActivity context, String orderNo, String priceInfo, String price, int reqCode) {
        Intent intent = new Intent(context, PaymentNewActivity.class);
        intent.putExtra("extra_orderNo", orderNo);
        intent.putExtra("extra_payment_price_num_string", price);
        intent.putExtra("extra_payment_price_info", priceInfo);
        context.startActivityForResult(intent, reqCode);
    }

    /**
     * Writes every extra onCreateSupport reads except the string price, whose text is then rebuilt
     * from the float. The request code is fixed at 100.
     */
    public static void open(SupportActivity context, String orderNo, String priceInfo, float price, boolean isPrincipal) {
        Intent intent = new Intent(context, PaymentNewActivity.class);
        intent.putExtra("extra_orderNo", orderNo);
        intent.putExtra("extra_payment_price_num", price);
        intent.putExtra("extra_payment_price_info", priceInfo);
        intent.putExtra("extra_payment_is_principal", isPrincipal);
        context.startActivityForResult(intent, 100);
    }

    /**
     * Loader for the union order-info request. It shows a blocking dialog, calls UnionPayApi with
     * itself as both Available and callback, and ends the load when a non-network outcome arrives.
     * A successful SimpleUnion triggers nothing beyond closing the dialog.
     */
    public static class PayOrderInfoLoader extends ApiRequestHttpUiCallback.UiCallback<SimpleUnion> implements Available {
        private WeakReference<PaymentNewActivity> mActivityRef;

        private FreeDialog mDialog;
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;

        /**
         * mIsLoading is true from execute until notifyLoadEnd. mIsLoadSuccess makes later execute
         * calls on the same instance return at once.
         */
        private boolean mIsLoading;
        private boolean mIsLoadSuccess;
        private String mOrderNo;

        public PayOrderInfoLoader(PaymentNewActivity activity, String orderNo) {
            setFlagShow(7);
            mActivityRef = new WeakReference<>(activity);
            mOrderNo = orderNo;
        }

        private PaymentNewActivity getAddVipActivity() {
            return mActivityRef == null ? null : mActivityRef.get();
        }

        /**
         * A second execute while a load runs throws IllegalAccessError, and after a successful
         * load execute returns without doing anything. The flags change under the instance lock,
         * but load() runs outside it.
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
            load();
        }

        /**
         * Must follow execute: calling it when no load is running throws IllegalStateException. It
         * records the outcome and clears the dialog fields so isAvailable turns false, then
         * dismisses the captured dialog outside the lock.
         */
        private void notifyLoadEnd(boolean success) {
            Dialog dialog;
            synchronized (this) {
                if (!mIsLoading) {
                    throw new IllegalStateException("已经加载结束或者尚未开始");
                }
                mIsLoadSuccess = success;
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

        /**
         * The API call starts from the dialog's onCreate, so nothing is requested until the dialog
         * is shown, and the view references are set before the first call reads them.
         */
        private void load() {
            mDialog = new FreeDialog(mActivityRef.get(), R.layout.house_list_dialog_load_cityarea) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);

                    final TextView dialogText = (TextView) findViewByID(R.id.text);
                    dialogText.setText("正在获取订单信息...");

                    View dialogBtnCancel = findViewByID(R.id.btnCancel);
                    View dialogBtnRetry = findViewByID(R.id.btnOk);
                    // Set before the first API call so that startAssestApi and the progress
                    // callbacks can reach these views.
                    mDialogText = new WeakReference<TextView>(dialogText);
                    mDialogBtnRetry = new WeakReference<View>(dialogBtnRetry);

                    dialogBtnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Dialog.cancel() fires the OnCancelListener set below, which ends the
                            // load as failed and dismisses the dialog.
                            cancel();
                        }
                    });

                    dialogBtnRetry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Retry repeats the API call on the same loader; mIsLoading stays true
                            // from the first attempt.
                            startAssestApi();
                        }
                    });

                    startAssestApi();
                } // end onCreate
            };
            // Back presses and outside touches cannot cancel, so the cancel button is the only way
            // for the user to close the dialog.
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
         * Hides retry while a request runs; onShowEnd shows it again after a network error. A
         * missing user or empty userId only shows a toast and leaves the dialog open with retry
         * hidden, so cancel is then the only way out.
         */
        private void startAssestApi() {
            mDialogBtnRetry.get().setVisibility(View.GONE);
            PaymentNewActivity activity = getAddVipActivity();
            if (activity != null) {
                MainData mData = (MainData) MainData.getInstance();
                User user = mData.getUserData().getLoginUser(true);
                if (user == null || EmptyUtil.isEmpty(user.userId)) {
                    ToastUtil.showShort("登录无效，请重新登录");
                    return;
                }
                UnionPayApi unionApi = new UnionPayApi(this);
                unionApi.setOrderNo(mOrderNo);
                unionApi.setUserId(user.userId);
                unionApi.execute(this);
            }
        }

        /**
         * True while the activity is reachable and reports itself available, and only until
         * notifyLoadEnd nulls mDialog.
         */
        @Override
        public boolean isAvailable() {
            PaymentNewActivity activity = mActivityRef.get();
            return activity != null && activity.isAvailable() && mDialog != null;
        }

        @Override
        protected void onShowEnd(ApiResponseHttp<SimpleUnion> response, Exception e, HttpApiResponse.HARespFrom from) {
            // A network failure keeps the load running and the dialog open, switches the text to a
            // retry prompt and shows the retry button; notifyLoadEnd is not called on this path.
            if (ExceptionUtil.isNetworkException(e)) {
                final TextView textView = mDialogText.get();
                final View btnRetry = mDialogBtnRetry.get();
                if (textView != null && btnRetry != null) {
                    textView.setText("网络错误\n解决问题后点击重试");
                    btnRetry.setVisibility(View.VISIBLE);
                } else {
                    Logx.e("AddVipLoader onShowEnd textView or btnRetry is null");
                }
            } else {
                PaymentNewActivity activity = getAddVipActivity();
                if (activity != null) {
                    // A usable reply is HTTP 200 with a non-null entity; any other response gets
                    // the long failure toast.
                    if (response != null && response.getStatusCode() == 200 && response.getEntity() != null) {
                        SimpleUnion result = response.getEntity();
                        // A false result field only adds a toast, and the dialog still closes
                        // below.
                        if (!result.result) {
                            ToastUtil.showShort("获取订单信息失败");
                        }
                    } else {
                        Toast.makeText(activity, "获取订单信息失败", Toast.LENGTH_LONG).show();
                    }
                    // The recorded success is e == null, whatever the status: a 200 reply and a
                    // failed status without an exception both set mIsLoadSuccess.
                    notifyLoadEnd(e == null);
                    super.onShowEnd(response, e, from);
                } // end activity != null
            }
        }

        @Override
        protected void onShowLoading(ApiResponseHttp<SimpleUnion> response, Exception e, HttpApiResponse.HARespFrom respFrom) {
            final TextView textView = mDialogText.get();
            if (textView != null) {
                textView.setText("正在获取订单信息...");
            } else {
                Logx.e("AddVipLoader onShowLoading textView is null");
            }
            super.onShowLoading(response, e, respFrom);
        }

        @Override
        protected void onShowProgress(ApiResponseHttp<SimpleUnion> response, ProgressInfo progress, Exception e, HttpApiResponse.HARespFrom respFrom) {
            final TextView textView = mDialogText.get();
            if (textView != null) {
                // A percentage of 0 keeps the plain text, while 45, for example, appends 45%.
                final int progressPercentInt = progress.getProgressPercentInt();
                if (progressPercentInt > 0) {
                    textView.setText("正在获取订单信息..." + progressPercentInt + "%");
                }
            } else {
                Logx.e("AddVipLoader onShowProgress textView is null");
            }
            super.onShowProgress(response, progress, e, respFrom);
        }

    }


    /**
     * Same loader cycle as PayOrderInfoLoader, but the request goes to AlipayPayApi and the reply
     * body is a String passed unchanged to AlipayPayManager.pay.
     */
    private static class AlipyOrderInfoLoader extends ApiRequestHttpUiCallback.UiCallback<String> implements Available {
        private WeakReference<PaymentNewActivity> mActivityRef;

        private FreeDialog mDialog;
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;

        private boolean mIsLoading;
        private boolean mIsLoadSuccess;
        private String mOrderNo;

        public AlipyOrderInfoLoader(PaymentNewActivity activity, String orderNo) {
            setFlagShow(7);
            mActivityRef = new WeakReference<>(activity);
            mOrderNo = orderNo;
        }

        private PaymentNewActivity getAddVipActivity() {
            return mActivityRef == null ? null : mActivityRef.get();
        }

        /**
         * Each submit creates a new instance, so these guards only stop a second execute on the
         * same object.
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
            load();
        }

        /**
         * Records the outcome, nulls the dialog fields so isAvailable turns false, and dismisses
         * the dialog after leaving the lock.
         */
        private void notifyLoadEnd(boolean success) {
            Dialog dialog;
            synchronized (this) {
                if (!mIsLoading) {
                    throw new IllegalStateException("已经加载结束或者尚未开始");
                }
                mIsLoadSuccess = success;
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

        /**
         * Dialog creation, cancel wiring and the first API call happen in the same order as in
         * PayOrderInfoLoader.load.
         */
        private void load() {
            mDialog = new FreeDialog(mActivityRef.get(), R.layout.house_list_dialog_load_cityarea) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);

                    final TextView dialogText = (TextView) findViewByID(R.id.text);
                    dialogText.setText("正在获取订单信息...");

                    View dialogBtnCancel = findViewByID(R.id.btnCancel);
                    View dialogBtnRetry = findViewByID(R.id.btnOk);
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
                } // end onCreate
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
         * Reads the user through the activity's mData field; a user without a userId stops before
         * the API call.
         */
        private void startAssestApi() {
            mDialogBtnRetry.get().setVisibility(View.GONE);
            PaymentNewActivity activity = getAddVipActivity();
            if (activity != null) {
                User user = activity.mData.getUserData().getLoginUser(true);
                if (user == null || EmptyUtil.isEmpty(user.userId)) {
                    ToastUtil.showShort("登录无效，请重新登录");
                    return;
                }
                AlipayPayApi accetInfoGetApi = new AlipayPayApi(this);
                accetInfoGetApi.setOrderNo(mOrderNo);
                accetInfoGetApi.setUserId(user.userId);
                accetInfoGetApi.execute(this);
            }
        }

        /**
         * The loader stops counting as available once notifyLoadEnd has cleared mDialog or the
         * activity is gone.
         */
        @Override
        public boolean isAvailable() {
            PaymentNewActivity activity = mActivityRef.get();
            return activity != null && activity.isAvailable() && mDialog != null;
        }

        @Override
        protected void onShowEnd(ApiResponseHttp<String> response, Exception e, HttpApiResponse.HARespFrom from) {
            // A network error waits for retry; every other outcome closes the dialog below, with
            // or without an exception.
            if (ExceptionUtil.isNetworkException(e)) {
                final TextView textView = mDialogText.get();
                final View btnRetry = mDialogBtnRetry.get();
                if (textView != null && btnRetry != null) {
                    textView.setText("网络错误\n解决问题后点击重试");
                    btnRetry.setVisibility(View.VISIBLE);
                } else {
                    Logx.e("AddVipLoader onShowEnd textView or btnRetry is null");
                }
            } else {
                PaymentNewActivity activity = getAddVipActivity();
                if (activity != null) {
                    if (response != null && response.getStatusCode() == 200 && response.getEntity() != null) {
                        String result = response.getEntity();
                        // Logs the whole response object, not only the order string.
                        Logx.d("订单信息：" + response);
                        // Exceptions thrown by AlipayPayManager.pay are printed and swallowed, so
                        // the load still ends normally and the page stays open.
                        try {
                            new AlipayPayManager(activity).pay(result);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    } else {
                        Toast.makeText(activity, "获取订单信息失败", Toast.LENGTH_LONG).show();
                    }
                    // Success depends only on the request exception, not on whether pay() threw.
                    notifyLoadEnd(e == null);
                    super.onShowEnd(response, e, from);
                } // end activity != null
            }
        }

        @Override
        protected void onShowLoading(ApiResponseHttp<String> response, Exception e, HttpApiResponse.HARespFrom respFrom) {
            final TextView textView = mDialogText.get();
            if (textView != null) {
                textView.setText("正在获取订单信息...");
            } else {
                Logx.e("AddVipLoader onShowLoading textView is null");
            }
            super.onShowLoading(response, e, respFrom);
        }

        @Override
        protected void onShowProgress(ApiResponseHttp<String> response, ProgressInfo progress, Exception e, HttpApiResponse.HARespFrom respFrom) {
            final TextView textView = mDialogText.get();
            if (textView != null) {
                final int progressPercentInt = progress.getProgressPercentInt();
                // Shows a percentage only once it is above 0.
                if (progressPercentInt > 0) {
                    textView.setText("正在获取订单信息..." + progressPercentInt + "%");
                }
            } else {
                Logx.e("AddVipLoader onShowProgress textView is null");
            }
            super.onShowProgress(response, progress, e, respFrom);
        }

    }

    /**
     * Loader for the WeChat prepay parameters. After WeiXinPayApi replies it builds a PayReq and
     * sends it through the SDK; the outcome is not handled here but checked in onRestart through
     * the user's userPayResp.
     */
    private static class WeiXinOrderInfoLoader extends ApiRequestHttpUiCallback.UiCallback<SimpleWeiXinPay> implements Available {
        private WeakReference<PaymentNewActivity> mActivityRef;

        private FreeDialog mDialog;
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;

        private boolean mIsLoading;
        private boolean mIsLoadSuccess;
        private String mOrderNo;

        public WeiXinOrderInfoLoader(PaymentNewActivity activity, String orderNo) {
            setFlagShow(7);
            mActivityRef = new WeakReference<>(activity);
            mOrderNo = orderNo;
        }

        private PaymentNewActivity getAddVipActivity() {
            return mActivityRef == null ? null : mActivityRef.get();
        }

        /**
         * The same single-instance guard as the other loaders: a busy load throws, and a finished
         * successful one returns.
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
            load();
        }

        /**
         * Ends the load: records the outcome, clears the dialog fields and dismisses the captured
         * dialog.
         */
        private void notifyLoadEnd(boolean success) {
            Dialog dialog;
            synchronized (this) {
                if (!mIsLoading) {
                    throw new IllegalStateException("已经加载结束或者尚未开始");
                }
                mIsLoadSuccess = success;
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

        /**
         * The dialog's onCreate binds the views, wires cancel and retry, and fires the first
         * WeiXinPayApi call.
         */
        private void load() {
            mDialog = new FreeDialog(mActivityRef.get(), R.layout.house_list_dialog_load_cityarea) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);

                    final TextView dialogText = (TextView) findViewByID(R.id.text);
                    dialogText.setText("正在获取订单信息...");

                    View dialogBtnCancel = findViewByID(R.id.btnCancel);
                    View dialogBtnRetry = findViewByID(R.id.btnOk);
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
                } // end onCreate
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
         * Same login rule as the other HTTP loaders: a null user or an empty userId blocks the
         * request.
         */
        private void startAssestApi() {
            mDialogBtnRetry.get().setVisibility(View.GONE);
            PaymentNewActivity activity = getAddVipActivity();
            if (activity != null) {
                User user = activity.mData.getUserData().getLoginUser(true);
                if (user == null || EmptyUtil.isEmpty(user.userId)) {
                    ToastUtil.showShort("登录无效，请重新登录");
                    return;
                }
                WeiXinPayApi accetInfoGetApi = new WeiXinPayApi(this);
                accetInfoGetApi.setOrderNo(mOrderNo);
                accetInfoGetApi.setUserId(user.userId);
                accetInfoGetApi.execute(this);
            }
        }

        /**
         * Unavailable once the dialog has been released by notifyLoadEnd or the activity is gone.
         */
        @Override
        public boolean isAvailable() {
            PaymentNewActivity activity = mActivityRef.get();
            return activity != null && activity.isAvailable() && mDialog != null;
        }

        @Override
        protected void onShowEnd(ApiResponseHttp<SimpleWeiXinPay> response, Exception e, HttpApiResponse.HARespFrom from) {
            // A network error leaves the dialog up with retry; only other outcomes reach the
            // PayReq step.
            if (ExceptionUtil.isNetworkException(e)) {
                final TextView textView = mDialogText.get();
                final View btnRetry = mDialogBtnRetry.get();
                if (textView != null && btnRetry != null) {
                    textView.setText("网络错误\n解决问题后点击重试");
                    btnRetry.setVisibility(View.VISIBLE);
                } else {
                    Logx.e("AddVipLoader onShowEnd textView or btnRetry is null");
                }
            } else {
                PaymentNewActivity activity = getAddVipActivity();
                if (activity != null) {
                    // Every PayReq field except the fixed app id and package value comes from the
                    // server reply, and the request is sent whatever those fields contain.
                    if (response != null && response.getStatusCode() == 200 && response.getEntity() != null) {
                        SimpleWeiXinPay result = response.getEntity();
                        System.out.println("获取到的订单信息：" + result);
                        PayReq request = new PayReq();
                        request.appId = "YOUR_WX_APP_ID";
                        request.partnerId = result.partnerid;
                        request.prepayId = result.prepayid;
                        request.packageValue = "Sign=WXPay";
                        request.nonceStr = result.noncestr;
                        request.timeStamp = result.timestamp;
                        request.sign = result.sign;
                        // A fresh IWXAPI is created and registered for this send. sendReq hands
                        // the request to the client app, and the load ends right after it.
                        IWXAPI msgApi = WXAPIFactory.createWXAPI(activity, null);
                        msgApi.registerApp("YOUR_WX_APP_ID");
                        msgApi.sendReq(request);
                    } else {
                        Toast.makeText(activity, "获取订单信息失败", Toast.LENGTH_LONG).show();
                    }
                    // Closes the order-info dialog; the page itself stays open until onRestart
                    // sees a 0 response.
                    notifyLoadEnd(e == null);
                    super.onShowEnd(response, e, from);
                } // end activity != null
            }
        }

        @Override
        protected void onShowLoading(ApiResponseHttp<SimpleWeiXinPay> response, Exception e, HttpApiResponse.HARespFrom respFrom) {
            final TextView textView = mDialogText.get();
            if (textView != null) {
                textView.setText("正在获取订单信息...");
            } else {
                Logx.e("AddVipLoader onShowLoading textView is null");
            }
            super.onShowLoading(response, e, respFrom);
        }

        @Override
        protected void onShowProgress(ApiResponseHttp<SimpleWeiXinPay> response, ProgressInfo progress, Exception e, HttpApiResponse.HARespFrom respFrom) {
            final TextView textView = mDialogText.get();
            if (textView != null) {
                final int progressPercentInt = progress.getProgressPercentInt();
                if (progressPercentInt > 0) {
                    textView.setText("正在获取订单信息..." + progressPercentInt + "%");
                }
            } else {
                Logx.e("AddVipLoader onShowProgress textView is null");
            }
            super.onShowProgress(response, progress, e, respFrom);
        }

    }

    /**
     * Loader for a balance payment over the socket API. It shows a dialog and calls BalancePayApi,
     * and on status 0 it sets RESULT_OK and finishes the activity.
     */
    private static class AccountPayLoader extends ApiRequestSocketUiCallback.UiCallback<SimpleResult> implements Available {

        private WeakReference<PaymentNewActivity> mActivityRef;

        private FreeDialog mDialog;
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;

        private boolean mIsLoading;
        private boolean mIsLoadSuccess;
        private String mOrderNo;

        public AccountPayLoader(PaymentNewActivity activity, String orderNo) {
            setFlagShow(7);
            mActivityRef = new WeakReference<>(activity);
            mOrderNo = orderNo;
        }

        private PaymentNewActivity getPaymentActivity() {
            return mActivityRef == null ? null : mActivityRef.get();
        }

        /**
         * A second execute while busy throws, and after a successful load it does nothing.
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
            load();
        }

        /**
         * Same end-of-load handling as the HTTP loaders: the outcome is recorded under the lock
         * and the dialog is dismissed outside it.
         */
        private void notifyLoadEnd(boolean success) {
            Dialog dialog;
            synchronized (this) {
                if (!mIsLoading) {
                    throw new IllegalStateException("已经加载结束或者尚未开始");
                }
                mIsLoadSuccess = success;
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

        /**
         * The dialog starts with 提示 in the text view and 正在获取订单号 as the title; onShowLoading later
         * replaces the text with 正在支付....
         */
        private void load() {
            mDialog = new FreeDialog(mActivityRef.get(), R.layout.house_list_dialog_load_cityarea) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);

                    TextView text = (TextView) findViewByID(R.id.text);
                    text.setText("提示");

                    TextView title = (TextView) findViewByID(R.id.title);
                    title.setText("正在获取订单号");

                    View dialogBtnCancel = findViewByID(R.id.btnCancel);
                    View dialogBtnRetry = findViewByID(R.id.btnOk);
                    mDialogText = new WeakReference<TextView>(text);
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
                } // end onCreate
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
         * Unlike the HTTP loaders, this only checks that a login user exists, not that its userId
         * is set.
         */
        private void startAssestApi() {
            mDialogBtnRetry.get().setVisibility(View.GONE);
            PaymentNewActivity activity = getPaymentActivity();
            if (activity != null) {
                MainData mData = (MainData) MainData.getInstance();
                User user = mData.getUserData().getLoginUser(false);
                if (user == null) {
                    ToastUtil.showShort("登录无效，请重新登录");
                    return;
                }
                BalancePayApi balanceApi = new BalancePayApi(this);
                balanceApi.setUserId(user.userId);
                balanceApi.setOrderNo(mOrderNo);
                balanceApi.execute(this);
            }
        }

        /**
         * True while the activity is reachable and available and mDialog has not been cleared.
         */
        @Override
        public boolean isAvailable() {
            PaymentNewActivity activity = mActivityRef.get();
            return activity != null && activity.isAvailable() && mDialog != null;
        }

        @Override
        protected void onShowEnd(ApiResponse<SimpleResult> response, Exception e, SocketApiResponse.SARespFrom from) {
            // A network error keeps the dialog open with the retry button shown.
            if (ExceptionUtil.isNetworkException(e)) {
                final TextView textView = mDialogText.get();
                final View btnRetry = mDialogBtnRetry.get();
                if (textView != null && btnRetry != null) {
                    textView.setText("网络错误\n解决问题后点击重试");
                    btnRetry.setVisibility(View.VISIBLE);
                } else {
                    Logx.e("CityAreaLoader onShowEnd textView or btnRetry is null");
                }
            } else {
                PaymentNewActivity activity = getPaymentActivity();
                if (activity != null) {

                    // Status -1002 shows the insufficient-balance toast, and 0 ends the page with
                    // RESULT_OK. Any other status, or a null response, gets the payment-failed
                    // toast.
                    if (response != null && response.getStatusCode() == -1002) {
                        Toast.makeText(activity, "余额不足", Toast.LENGTH_SHORT).show();
                    } else if (response != null && response.getStatusCode() == 0) {
                        Intent intent = new Intent();
                        activity.setResult(Activity.RESULT_OK, intent);
                        activity.finish();
                    } else {
                        Toast.makeText(activity, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    // On success this runs after activity.finish(), dismissing the dialog that
                    // belongs to the finishing activity.
                    notifyLoadEnd(e == null);
                } // end activity != null
            }
        }

        /**
         * Replaces the initial 提示 text once the request is under way.
         */
        @Override
        protected void onShowLoading(ApiResponse<SimpleResult> response, Exception e, SocketApiResponse.SARespFrom from) {
            final TextView textView = mDialogText.get();
            if (textView != null) {
                textView.setText("正在支付...");
            } else {
                Logx.e("CityAreaLoader onShowLoading textView is null");
            }
        }

        /**
         * Appends the percentage only when it is above 0.
         */
        @Override
        protected void onShowProgress(ApiResponse<SimpleResult> response, ProgressInfo progress, Exception e, SocketApiResponse.SARespFrom from) {
            final TextView textView = mDialogText.get();
            if (textView != null) {
                final int progressPercentInt = progress.getProgressPercentInt();
                if (progressPercentInt > 0) {
                    textView.setText("正在支付..." + progressPercentInt + "%");
                }
            } else {
                Logx.e("CityAreaLoader onShowProgress textView is null");
            }
        }

    }

    /**
     * Same flow as AccountPayLoader, but the confirmed payment goes to PrincipalPayApi. Status
     * handling and dialog texts are identical.
     */
    private static class PrincipalPayLoader extends ApiRequestSocketUiCallback.UiCallback<SimpleResult> implements Available {

        private WeakReference<PaymentNewActivity> mActivityRef;

        private FreeDialog mDialog;
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;

        private boolean mIsLoading;
        private boolean mIsLoadSuccess;
        private String mOrderNo;

        public PrincipalPayLoader(PaymentNewActivity activity, String orderNo) {
            setFlagShow(7);
            mActivityRef = new WeakReference<>(activity);
            mOrderNo = orderNo;
        }

        private PaymentNewActivity getPaymentActivity() {
            return mActivityRef == null ? null : mActivityRef.get();
        }

        /**
         * Guards one instance: it throws while a load is running and returns after a successful
         * one.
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
            load();
        }

        /**
         * Releases the dialog fields and dismisses the dialog; it throws if no load is running.
         */
        private void notifyLoadEnd(boolean success) {
            Dialog dialog;
            synchronized (this) {
                if (!mIsLoading) {
                    throw new IllegalStateException("已经加载结束或者尚未开始");
                }
                mIsLoadSuccess = success;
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

        /**
         * The dialog's onCreate sets the initial texts, wires cancel and retry, and starts the
         * first PrincipalPayApi call.
         */
        private void load() {
            mDialog = new FreeDialog(mActivityRef.get(), R.layout.house_list_dialog_load_cityarea) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);

                    TextView text = (TextView) findViewByID(R.id.text);
                    text.setText("提示");

                    TextView title = (TextView) findViewByID(R.id.title);
                    title.setText("正在获取订单号");

                    View dialogBtnCancel = findViewByID(R.id.btnCancel);
                    View dialogBtnRetry = findViewByID(R.id.btnOk);
                    mDialogText = new WeakReference<TextView>(text);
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
                } // end onCreate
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
         * A null login user blocks the request with a toast and leaves the dialog open.
         */
        private void startAssestApi() {
            mDialogBtnRetry.get().setVisibility(View.GONE);
            PaymentNewActivity activity = getPaymentActivity();
            if (activity != null) {
                MainData mData = (MainData) MainData.getInstance();
                User user = mData.getUserData().getLoginUser(false);
                if (user == null) {
                    ToastUtil.showShort("登录无效，请重新登录");
                    return;
                }
                PrincipalPayApi principalPayApi = new PrincipalPayApi(this);
                principalPayApi.setUserId(user.userId);
                principalPayApi.setOrderNo(mOrderNo);
                principalPayApi.execute(this);
            }
        }

        /**
         * Reports unavailable after notifyLoadEnd has cleared mDialog or the activity is gone.
         */
        @Override
        public boolean isAvailable() {
            PaymentNewActivity activity = mActivityRef.get();
            return activity != null && activity.isAvailable() && mDialog != null;
        }

        @Override
        protected void onShowEnd(ApiResponse<SimpleResult> response, Exception e, SocketApiResponse.SARespFrom from) {
            // A network error waits for retry without ending the load.
            if (ExceptionUtil.isNetworkException(e)) {
                final TextView textView = mDialogText.get();
                final View btnRetry = mDialogBtnRetry.get();
                if (textView != null && btnRetry != null) {
                    textView.setText("网络错误\n解决问题后点击重试");
                    btnRetry.setVisibility(View.VISIBLE);
                } else {
                    Logx.e("CityAreaLoader onShowEnd textView or btnRetry is null");
                }
            } else {
                PaymentNewActivity activity = getPaymentActivity();
                if (activity != null) {

                    // -1002 means the reserve shortage toast and 0 closes the page with RESULT_OK;
                    // everything else is reported as a failed payment.
                    if (response != null && response.getStatusCode() == -1002) {
                        Toast.makeText(activity, "余额不足", Toast.LENGTH_SHORT).show();
                    } else if (response != null && response.getStatusCode() == 0) {
                        Intent intent = new Intent();
                        activity.setResult(Activity.RESULT_OK, intent);
                        activity.finish();
                    } else {
                        Toast.makeText(activity, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    // The recorded success is e == null, independent of the status code.
                    notifyLoadEnd(e == null);
                } // end activity != null
            }
        }

        /**
         * Switches the text to 正在支付... when loading starts.
         */
        @Override
        protected void onShowLoading(ApiResponse<SimpleResult> response, Exception e, SocketApiResponse.SARespFrom from) {
            final TextView textView = mDialogText.get();
            if (textView != null) {
                textView.setText("正在支付...");
            } else {
                Logx.e("CityAreaLoader onShowLoading textView is null");
            }
        }

        /**
         * Shows the percentage only once it is above 0.
         */
        @Override
        protected void onShowProgress(ApiResponse<SimpleResult> response, ProgressInfo progress, Exception e, SocketApiResponse.SARespFrom from) {
            final TextView textView = mDialogText.get();
            if (textView != null) {
                final int progressPercentInt = progress.getProgressPercentInt();
                if (progressPercentInt > 0) {
                    textView.setText("正在支付..." + progressPercentInt + "%");
                }
            } else {
                Logx.e("CityAreaLoader onShowProgress textView is null");
            }
        }

    }

    /**
     * Confirmation prompt shared by the balance and reserve payments. As an inner class, its OK
     * handler can read the activity's mOrderNo and call startBalancePay or startPrincipalPay;
     * isPrincipal picks which one.
     */
    public class PayBalanceDialog {
        private FreeDialog mDialog;
        private TextView mTitle;
        private TextView mMessage;
        private View mOkBtn;
        private View mCancelBtn;
        private String mTitleStr;
        private String mMessageStr;
        private boolean isPrincipal;

        public PayBalanceDialog(String title, String message, boolean isPrincipal) {
            mTitleStr = title;
            mMessageStr = message;
            this.isPrincipal = isPrincipal;
        }

        /**
         * Builds a new FreeDialog on every call. initView runs from its onCreate after
         * super.onCreate, so the view lookups happen once the dialog is created.
         */
        public void show() {
            mDialog = new FreeDialog(getContext(), R.layout.dialog_picture_upload) {

                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    initView(isPrincipal);
                }
            };
            // Unlike the loader dialogs, this one closes on an outside touch without starting any
            // payment.
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.show();
        }

        /**
         * Only valid after show(), because mDialog is assigned there.
         */
        public void dismiss() {
            mDialog.dismiss();
        }

        /**
         * Binds the title and message given to the constructor and wires the two buttons.
         */
        private void initView(final boolean isPrincipal) {
            mTitle = (TextView) mDialog.findViewByID(R.id.dialogTitle);
            mMessage = (TextView) mDialog.findViewByID(R.id.message);
            mOkBtn = mDialog.findViewByID(R.id.okBtn);
            mCancelBtn = mDialog.findViewByID(R.id.cancelBtn);

            mTitle.setText(mTitleStr);
            mMessage.setText(mMessageStr);

            // OK starts the chosen payment loader first, which shows its own dialog, then closes
            // this prompt. mOrderNo is read at click time, after payBalance or payPrincipal stored
            // it.
            mOkBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (isPrincipal) {
                        startPrincipalPay(mOrderNo);
                    } else {
                        startBalancePay(mOrderNo);
                    }
                    mDialog.dismiss();
                }
            });
            // Cancel only closes the prompt, and no loader is created.
            mCancelBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                }
            });

        }

    }
}
