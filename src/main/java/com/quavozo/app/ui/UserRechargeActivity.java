/*
 * Lets a logged-in user enter a recharge amount, pick a payment type from a radio group and pay
 * it. Tapping the button checks the input, and for type "4" also checks that the WeChat client is
 * installed, then asks the server for an order number over the socket API. The response callback
 * stores that number in mOrderNo, and paySwitch routes it by mPayType either to a loader that
 * fetches signed order data over HTTP inside a modal dialog, or to WapPayManager. Success comes
 * back either as RESULT_OK for request 2222 in onActivityResult or as the userPayResp flag checked
 * in onRestart, and both paths open RechargeSuccessfulActivity with the typed amount. The
 * order-number callback and the three loaders reach the activity only through weak references, and
 * mUserRechargeTag lets only the newest order-number request count as available.
 */
package com.quavozo.app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.MainData;
import com.quavozo.app.Host;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestHttpUiCallback;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.ApiResponseHttp;
import com.quavozo.app.api.impl.AlipayPayApi;
import com.quavozo.app.api.impl.UnionPayApi;
import com.quavozo.app.api.impl.UserAccountRechargeApi;
import com.quavozo.app.api.impl.WeiXinPayApi;
import com.quavozo.app.api.impl.entity.SimpleOrderNoResult;
import com.quavozo.app.api.impl.entity.SimpleUnion;
import com.quavozo.app.api.impl.entity.SimpleWeiXinPay;
import com.quavozo.app.api.impl.entity.User;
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
 * 会员 -> 账户充值，充值一定金额
 */
public class UserRechargeActivity extends SupportActivity {

    /**
     * Shared MainData singleton; the order-number request and the loaders read the login user from
     * it, and onRestart reads the payment flag from that user.
     */
    private MainData mData = (MainData) MainData.getInstance();
    private SupportBar mSupportBar;
    private RadioGroup mPayTypeRadioGroup;
    /**
     * Payment type code "1" to "5", written by the radio listener and read twice: in getOrderNo
     * for the WeChat client check, and in paySwitch when the order number arrives. It starts at
     * "4", so the WeChat path is used until the user picks another button.
     */
    private String mPayType = "4";
    private Context mContext;
    private View mOkBtn;
    private EditText mRechargeMoneyEdit;

    /*** 订单号 */
    private String mOrderNo;
    /**
     * Identity token of the newest UserRechargeApiAvailable. Each new instance overwrites it, so
     * older requests compare unequal and report themselves unavailable.
     */
    private Object mUserRechargeTag;
    /**
     * Kept in a field so that the dialog's own click listener can dismiss it after opening the
     * download page.
     */
    private SimpleTextDialog mWxDialog;

    /**
     * Builds the screen and wires the two listeners. setContentView must run before the
     * findViewByID calls, or the lookups find no views.
     */
    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_user_recharge);
        mContext = this;
        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText(getResources().getString(R.string.support_bar_user_recharge_title_text));
        mRechargeMoneyEdit = (EditText) findViewByID(R.id.rechargeMoneyEdit);
        mPayTypeRadioGroup = (RadioGroup) findViewByID(R.id.payTypeRadioGroup);

        //添加选择监听
        mPayTypeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps each radio id to its type code. An id not listed here leaves mPayType
                // unchanged.
                switch (checkedId) {
                    case R.id.radioBtn1:
                        mPayType = "1";
                        break;
                    case R.id.radioBtn2:
                        //快捷支付
                        mPayType = "2";
                        break;
                    case R.id.radioBtn3:
                        //支付宝
                        mPayType = "3";
                        break;
                    case R.id.radioBtn4:
                        //微信支付
                        mPayType = "4";
                        break;
                    case R.id.radioBtn5:
                        //京东
                        mPayType = "5";
                        break;
                }
            }
        });
        //充值按钮
        mOkBtn = findViewById(R.id.okBtn);
        // Each tap runs getOrderNo again, so each tap that passes validation asks the server for a
        // new order number and replaces the token in mUserRechargeTag.
        mOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getOrderNo();
            }
        });
    }

    /**
     * Back finishes the activity and reports the key as handled. Other keys return false without
     * being passed to super.onKeyDown.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                flag = true;
                break;
        }
        return flag;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 2222 is handled apart from the rest: only RESULT_OK leads to onPaySuccess, any
        // other result is ignored, and super is not called on this path.
        if(requestCode == 2222){
            if(resultCode == Activity.RESULT_OK){
                onPaySuccess();
            }
        }else{
            // For every other request code, the "pay_result" extra is matched ignoring case
            // against success, fail and cancel, and each match shows a toast. Here even "success"
            // only shows a toast and does not open the success screen. Any other value shows
            // nothing.
            if (data != null) {
                String str = data.getExtras().getString("pay_result");
                if (str.equalsIgnoreCase("success")) {
                    ToastUtil.showShort("支付成功！");
                } else if (str.equalsIgnoreCase("fail")) {
                    ToastUtil.showShort("支付失败 ");

                } else if (str.equalsIgnoreCase("cancel")) {
                    ToastUtil.showShort("你已取消了本次订单的支付！");
                }
            }
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * The WeChat payment runs outside this activity, so when the activity comes back to the front
     * it checks the login user's userPayResp. A value of 0 means success. The flag is reset to -1
     * before onPaySuccess, so a later restart does not report the same payment twice.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        User user = mData.getUserData().getLoginUser(false);
        if(user != null && user.userPayResp == 0){
            Logx.d("微信充值：success");
            user.userPayResp = -1;
            onPaySuccess();
        }else{
            Logx.d("微信充值：user is null or userPayResp not is 0");
        }
    }

    /**
     * Forwards the amount field's current raw text, not the trimmed value that was sent. For
     * example, "  50 " is sent as "50" but passed on as "  50 ".
     */
    private void onPaySuccess(){
        Intent intent = new Intent(new Intent(this, RechargeSuccessfulActivity.class));
        intent.putExtra("extra_recharge_money", mRechargeMoneyEdit.getText().toString());
        startActivity(intent);
        // Finishing here means Back from the success screen skips this form.
        finish();
    }

    /*** 获取订单号 */
    private void getOrderNo() {
        // Trimmed, so that surrounding spaces never reach setPrice. No numeric check is made here;
        // the text is sent as typed.
        final String money = mRechargeMoneyEdit.getText().toString().trim();
        if (EmptyUtil.isEmpty(money)) {
            Toast.makeText(mContext, "请输入充值金额", Toast.LENGTH_SHORT).show();
        } else {
            // Only type "4" needs the WeChat client. When it is missing, the method returns before
            // any order number is requested, so no server order is created.
            if ("4".equals(mPayType)) {
                String appID = "YOUR_WEIXIN_APP_ID";
                String appSecret = "YOUR_WEIXIN_APP_SECRET";
                UMWXHandler wxHandler = new UMWXHandler(getContext(), appID, appSecret);
                if (!wxHandler.isClientInstalled()) {
                    mWxDialog = new SimpleTextDialog(mContext, "提示", "您还没有安装微信客户端", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens a page on the host from Host.getPHPAddress(), with the WeChat
                            // package name as a query parameter, through a generic ACTION_VIEW
                            // intent.
                            Uri uri = Uri.parse(Host.getPHPAddress() + "o/simple.jsp?pkgname=com.tencent.mm");
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                            mWxDialog.dismiss();
                        }
                    });
                    mWxDialog.show();
                    return;
                }
            }
            // The login user is checked before the request. Without a user id, only a toast is
            // shown and nothing is sent.
            User user = mData.getUserData().getLoginUser(true);
            if (user != null && !EmptyUtil.isEmpty(user.userId)) {
                // Building the availability object stores its fresh token in mUserRechargeTag.
                // This marks the request as the current one and makes any earlier request
                // unavailable.
                UserAccountRechargeApi api = new UserAccountRechargeApi(new UserRechargeApiAvailable(this));
                api.setPrice(money);
                api.setUserId(user.userId);
                api.execute(new UserRechargeApiCallback(this));
            } else {
                ToastUtil.showShort("登录无效，请重新登录");
            }
        }
    }

    /**
     * Reads mPayType when the order-number response arrives, not when the button was tapped. If
     * the selection changed in between, the newer selection decides the payment path.
     */
    private void paySwitch(String orderNo) {
        // Type "1" gets an order number but starts no payment step.
        if ("1".equals(mPayType)) {
            // 此支付方式不做处理
        } else if ("2".equals(mPayType)) {
            //快捷支付
            payUnion(orderNo);
        } else if ("3".equals(mPayType)) {
            //支付宝
            payAlipay(orderNo);
        } else if ("4".equals(mPayType)) {
            //微信
            payWeiXin(orderNo);
        } else if ("5".equals(mPayType)) {
            //京东
            payJD(orderNo);
        }
    }

    //支付宝
    private void payAlipay(String orderNo) {
        // Delegates to loadDataAlipay, which shows the loader dialog and fetches the order data.
        loadDataAlipay(orderNo);
    }

    //京东
    private void payJD(String orderNo) {
        // Passes the mOrderNo field. paySwitch is only called with that same field, so in this
        // flow the value matches the parameter.
        WapPayManager wapPayManager = new WapPayManager(this);
        wapPayManager.payJd(mOrderNo);

    }

    //快捷支付
    private void payUnion(String orderNo) {
        // Same hand-off as payJD, but through WapPayManager.payUnion.
        WapPayManager wapPayManager = new WapPayManager(this);
        wapPayManager.payUnion(mOrderNo);
    }

    //微信支付
    private void payWeiXin(String orderNo) {
        // Delegates to loadDataWinXin, which shows the loader dialog and fetches the WeChat pay
        // request data.
        loadDataWinXin(orderNo);
    }

    private void loadDataWinXin(final String orderNo) {
        // A new loader per order. execute shows the dialog, and the dialog's onCreate sends the
        // first request.
        WeiXinOrderInfoLoader loader = new WeiXinOrderInfoLoader(this, orderNo);
        loader.execute();
    }

    private void loadDataAlipay(final String orderNo) {
        // Uses the mOrderNo field, which the order-number callback set just before dispatching
        // here.
        AlipyOrderInfoLoader loader = new AlipyOrderInfoLoader(this, mOrderNo);
        loader.execute();
    }

    /*****************************************************************
     * 账户充值Callback
     *****************************************************************/
    private static class UserRechargeApiCallback extends ApiRequestSocketUiCallback.UiCallback<SimpleOrderNoResult> {
        /**
         * Weak handle, so a finished activity is not kept alive by a pending socket request. When
         * get() returns null, the callback does nothing.
         */
        private WeakObject<UserRechargeActivity> mActivity;

        public UserRechargeApiCallback(UserRechargeActivity a) {
            mActivity = WeakObject.create(a);
            this.setFlagShow(7);
        }

        private UserRechargeActivity getUserRechargeActivity() {
            return mActivity == null ? null : mActivity.get();
        }

        @Override
        protected void onShowLoading(ApiResponse<SimpleOrderNoResult> result, Exception e, SocketApiResponse.SARespFrom from) {

        }

        @Override
        protected void onShowProgress(ApiResponse<SimpleOrderNoResult> result, ProgressInfo progressInfo, Exception e, SocketApiResponse.SARespFrom from) {

        }

        /**
         * On the socket API, status code 0 means success: the order number is stored on the
         * activity and dispatched. A non-null exception and any other failure get different
         * toasts. When the activity is gone, the result is dropped.
         */
        @Override
        protected void onShowEnd(ApiResponse<SimpleOrderNoResult> result, Exception e, SocketApiResponse.SARespFrom from) {
            UserRechargeActivity a = getUserRechargeActivity();
            if (a != null) {
                if (result != null && result.getStatusCode() == 0) {
                    // Assumes a status-0 response always carries an entity with a result holding
                    // an orderNo.
                    a.mOrderNo = result.getEntity().result.orderNo;
                    a.paySwitch(a.mOrderNo);
                } else if (e != null) {
                    Toast.makeText(a, "获取订单号异常", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(a, "获取订单号失败", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /******************************************************************
     * UserRechargeApiAvailable账户充值可用性判断
     *******************************************************************/
    private static class UserRechargeApiAvailable extends WeakAvailable {
        /**
         * A new Object per request, compared by identity only, so two requests never share a
         * token.
         */
        private Object mUserRechargeTag = new Object();

        /**
         * Writes its token into the activity as a side effect of construction. This is what makes
         * the newest request the only available one.
         */
        public UserRechargeApiAvailable(UserRechargeActivity a) {
            super(a);
            a.mUserRechargeTag = mUserRechargeTag;
        }

        /**
         * Both checks must pass: the base weak check and token identity. For example, tap twice to
         * create tokens A and B; the activity now holds B, so request A returns false and only B
         * is served.
         */
        @Override
        public boolean isAvailable() {
            if (super.isAvailable()) {
                UserRechargeActivity a = (UserRechargeActivity) getObject();
                if (a != null && mUserRechargeTag == a.mUserRechargeTag) {
                    return true;
                }
            }
            return false;
        }
    }

    //支付宝订单
    private static class AlipyOrderInfoLoader extends ApiRequestHttpUiCallback.UiCallback<String> implements Available {
        /**
         * Load state, guarded by synchronized(this). mIsLoading is true from execute until
         * notifyLoadEnd. mIsLoadSuccess is set at the end when the response carried no exception,
         * and it turns later execute calls into no-ops.
         */
        private boolean mIsLoadSuccess;
        private boolean mIsLoading;
        private WeakReference<UserRechargeActivity> mActivityRef;

        /**
         * The dialog and weak handles to its text and retry views. They are set when the dialog is
         * created and cleared in notifyLoadEnd, so isAvailable turns false once a load has ended.
         */
        private FreeDialog mDialog;
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;
        /**
         * The order number sent with every attempt, including retries.
         */
        private String mOrderNo;

        public AlipyOrderInfoLoader(UserRechargeActivity ac, String orderNo) {
            this.setFlagShow(7);
            mActivityRef = new WeakReference<UserRechargeActivity>(ac);
            mOrderNo = orderNo;
        }

        private UserRechargeActivity getAddVipActivity() {
            return mActivityRef == null ? null : mActivityRef.get();
        }

        /**
         * Starts a load at most once at a time. A second call while loading throws
         * IllegalAccessError, a call after success returns at once, and a call after a failed or
         * cancelled end loads again. load() runs outside the lock.
         */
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

        /**
         * Ends the current load. It throws if no load is running, so each load must end exactly
         * once. State and view references are swapped out under the lock, and the dialog is
         * dismissed after the lock is released.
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
         * The views exist only after the dialog's onCreate, so the first request is sent from
         * there. The cancel button calls Dialog.cancel(), which fires the OnCancelListener and
         * ends the load as failed.
         */
        private void load() {
            mDialog = new FreeDialog(mActivityRef.get(), R.layout.house_list_dialog_load_cityarea) {

                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);

                    TextView dialogText = (TextView) findViewByID(R.id.text);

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
                            // Retry resends the request with the same order number while the load
                            // is still running.
                            startAssestApi();
                        }
                    });

                    // First request, sent once the dialog content exists.
                    startAssestApi();
                }
            };
            // Back and outside touches are disabled, so the cancel button is the only user path to
            // the cancel listener.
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
         * Hides retry while a request is in flight. The login user is checked again on each
         * attempt, so a user who logs out between attempts gets a toast instead of a request.
         */
        private void startAssestApi() {
            mDialogBtnRetry.get().setVisibility(View.GONE);

            UserRechargeActivity ac = getAddVipActivity();
            if (ac != null) {
                MainData mainData = ac.mData;
                User loginUser = mainData.getUserData().getLoginUser(true);
                if (loginUser != null && !EmptyUtil.isEmpty(loginUser.userId)) {
                    // The loader serves both as the API's availability check and as its result
                    // callback.
                    AlipayPayApi api = new AlipayPayApi(AlipyOrderInfoLoader.this);
                    api.setOrderNo(mOrderNo);
                    api.setUserId(loginUser.userId);
                    api.execute(AlipyOrderInfoLoader.this);
                } else {
                    ToastUtil.showShort("登录无效，请重新登录");
                }

            }
        }

        /**
         * True only while the activity is alive and available and this loader still owns a dialog,
         * meaning the load has not ended.
         */
        @Override
        public boolean isAvailable() {
            UserRechargeActivity ac = mActivityRef.get();
            return ac != null && ac.isAvailable() && mDialog != null;
        }

        /**
         * A network exception keeps the load running and shows the retry button, so the user can
         * resend. Any other outcome ends the load, but only while the activity still exists. A 200
         * response with an entity passes the raw order string to AlipayPayManager.pay, and
         * exceptions thrown by it are only printed.
         */
        @Override
        protected void onShowEnd(ApiResponseHttp<String> result, Exception ex, HttpApiResponse.HARespFrom from) {
            if (ExceptionUtil.isNetworkException(ex)) {
                TextView text = mDialogText.get();
                View btnRetry = mDialogBtnRetry.get();

                if (text != null && btnRetry != null) {
                    text.setText("网络错误\n解决问题后点击重试");
                    btnRetry.setVisibility(View.VISIBLE);
                } else {
                    Logx.e("AddVipLoader onShowEnd textView or btnRetry is null");
                }
            } else {
                UserRechargeActivity ac = getAddVipActivity();
                if (ac != null) {
                    if (result != null && result.getStatusCode() == 200 && result.getEntity() != null) {
                        String resultInfo = result.getEntity();
                        Logx.d("订单信息：" + result);
                        try {
                            AlipayPayManager alipayPayManager = new AlipayPayManager(ac);
                            alipayPayManager.pay(resultInfo);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(ac, "获取订单信息失败", Toast.LENGTH_LONG).show();
                    }
                    // The success flag is ex == null, not the status check. For example, a 500
                    // with no exception shows the failure toast yet marks the load successful.
                    notifyLoadEnd(ex == null);
                    super.onShowEnd(result, ex, from);
                }
            }
        }

        /**
         * Resets the dialog text at the start of each attempt, which clears the network-error
         * message left by an earlier try.
         */
        @Override
        protected void onShowLoading(ApiResponseHttp<String> result, Exception ex, HttpApiResponse.HARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                textView.setText("正在获取订单信息...");
            } else {
                Logx.e("AddVipLoader onShowLoading textView is null");
            }

            super.onShowLoading(result, ex, from);
        }

        /**
         * Only a positive percentage is shown. At 0, the loading text stays as it is.
         */
        @Override
        protected void onShowProgress(ApiResponseHttp<String> result, ProgressInfo progress, Exception ex, HttpApiResponse.HARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                int percentInt = progress.getProgressPercentInt();
                if (percentInt > 0) {
                    textView.setText("正在获取订单信息..." + percentInt + "%");
                }
            } else {
                Logx.e("AddVipLoader onShowProgress textView is null");
            }

            super.onShowProgress(result, progress, ex, from);
        }
    }

    /**
     * Follows the same dialog, retry and state rules as AlipyOrderInfoLoader, but calls
     * WeiXinPayApi and receives a SimpleWeiXinPay. On a good response it builds a PayReq and sends
     * it to the WeChat client through IWXAPI. The outcome is not delivered here; onRestart later
     * reads userPayResp on the login user.
     */
    private static class WeiXinOrderInfoLoader extends ApiRequestHttpUiCallback.UiCallback<SimpleWeiXinPay> implements Available {
        private boolean mIsLoadSuccess;
        private boolean mIsLoading;
        private WeakReference<UserRechargeActivity> mActivityRef;

        private FreeDialog mDialog;
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;
        private String mOrderNo;

        public WeiXinOrderInfoLoader(UserRechargeActivity ac, String orderNo) {
            this.setFlagShow(7);
            mActivityRef = new WeakReference<UserRechargeActivity>(ac);
            mOrderNo = orderNo;
        }

        private UserRechargeActivity getAddVipActivity() {
            return mActivityRef == null ? null : mActivityRef.get();
        }

        /**
         * Same guard as the other loaders: throws while loading, does nothing after success, and
         * otherwise shows the dialog.
         */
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

        /**
         * Must be called exactly once per load. It clears mDialog, which makes isAvailable return
         * false for any later response.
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
         * The first WeiXinPayApi request is sent from the dialog's onCreate, after the views it
         * updates exist.
         */
        private void load() {
            mDialog = new FreeDialog(mActivityRef.get(), R.layout.house_list_dialog_load_cityarea) {

                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);

                    TextView dialogText = (TextView) findViewByID(R.id.text);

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
         * Each attempt rechecks the login user and resends the same order number.
         */
        private void startAssestApi() {
            mDialogBtnRetry.get().setVisibility(View.GONE);

            UserRechargeActivity ac = getAddVipActivity();
            if (ac != null) {
                MainData mainData = ac.mData;
                User loginUser = mainData.getUserData().getLoginUser(true);
                if (loginUser != null && !EmptyUtil.isEmpty(loginUser.userId)) {
                    WeiXinPayApi api = new WeiXinPayApi(WeiXinOrderInfoLoader.this);
                    api.setOrderNo(mOrderNo);
                    api.setUserId(loginUser.userId);
                    api.execute(WeiXinOrderInfoLoader.this);
                } else {
                    ToastUtil.showShort("登录无效，请重新登录");
                }

            }
        }

        @Override
        public boolean isAvailable() {
            UserRechargeActivity ac = mActivityRef.get();
            return ac != null && ac.isAvailable() && mDialog != null;
        }

        /**
         * A network exception leaves the dialog open with retry shown. Any other outcome ends the
         * load as long as the activity exists.
         */
        @Override
        protected void onShowEnd(ApiResponseHttp<SimpleWeiXinPay> result, Exception ex, HttpApiResponse.HARespFrom from) {
            if (ExceptionUtil.isNetworkException(ex)) {
                TextView text = mDialogText.get();
                View btnRetry = mDialogBtnRetry.get();

                if (text != null && btnRetry != null) {
                    text.setText("网络错误\n解决问题后点击重试");
                    btnRetry.setVisibility(View.VISIBLE);
                } else {
                    Logx.e("AddVipLoader onShowEnd textView or btnRetry is null");
                }
            } else {
                UserRechargeActivity ac = getAddVipActivity();
                if (ac != null) {
                    if (result != null && result.getStatusCode() == 200 && result.getEntity() != null) {
                        SimpleWeiXinPay resultInfo = result.getEntity();
                        System.out.println("获取到的订单信息：" + resultInfo.toString());
                        // Apart from the app id and the fixed package value, every PayReq field is
                        // copied unchanged from the server response. The appId here must equal the
                        // id passed to registerApp below.
                        PayReq req = new PayReq();
                        req.appId = "YOUR_WEIXIN_APP_ID";
                        req.partnerId = resultInfo.partnerid;
                        req.prepayId = resultInfo.prepayid;
                        req.packageValue = "Sign=WXPay";
                        req.nonceStr = resultInfo.noncestr;
                        req.timeStamp = resultInfo.timestamp;
                        req.sign = resultInfo.sign;
                        // The API object is created without an app id, and registerApp then binds
                        // the id before sendReq is called.
                        IWXAPI msgApi = WXAPIFactory.createWXAPI(ac, null);
                        msgApi.registerApp("YOUR_WEIXIN_APP_ID");
                        msgApi.sendReq(req);
                    } else {
                        Toast.makeText(ac, "获取订单信息失败", Toast.LENGTH_LONG).show();
                    }
                    // As in the other loaders, success means no exception, whatever the status
                    // code.
                    notifyLoadEnd(ex == null);
                    super.onShowEnd(result, ex, from);
                }
            }
        }

        /**
         * Resets the dialog text on each attempt, clearing the network-error message from an
         * earlier try.
         */
        @Override
        protected void onShowLoading(ApiResponseHttp<SimpleWeiXinPay> result, Exception ex, HttpApiResponse.HARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                textView.setText("正在获取订单信息...");
            } else {
                Logx.e("AddVipLoader onShowLoading textView is null");
            }

            super.onShowLoading(result, ex, from);
        }

        /**
         * Shows the percentage only when it is above 0.
         */
        @Override
        protected void onShowProgress(ApiResponseHttp<SimpleWeiXinPay> result, ProgressInfo progress, Exception ex, HttpApiResponse.HARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                int percentInt = progress.getProgressPercentInt();
                if (percentInt > 0) {
                    textView.setText("正在获取订单信息..." + percentInt + "%");
                }
            } else {
                Logx.e("AddVipLoader onShowProgress textView is null");
            }

            super.onShowProgress(result, progress, ex, from);
        }
    }

    /**
     * Same lifecycle as the other two loaders, calling UnionPayApi and receiving a SimpleUnion. It
     * hands no data to a payment component: a false result flag shows a toast, and a true one ends
     * the load silently.
     */
    private static class PayOrderInfoLoader extends ApiRequestHttpUiCallback.UiCallback<SimpleUnion> implements Available {
        private boolean mIsLoadSuccess;
        private boolean mIsLoading;
        private WeakReference<UserRechargeActivity> mActivityRef;

        private FreeDialog mDialog;
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;
        private String mOrderNo;

        public PayOrderInfoLoader(UserRechargeActivity ac, String orderNo) {
            this.setFlagShow(7);
            mActivityRef = new WeakReference<UserRechargeActivity>(ac);
            mOrderNo = orderNo;
        }

        private UserRechargeActivity getUserRechargeActivity() {
            return mActivityRef == null ? null : mActivityRef.get();
        }

        /**
         * Same execute guard: throws while a load runs, does nothing after success, and otherwise
         * shows the dialog.
         */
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

        /**
         * Ends the load once. It detaches the dialog references under the lock and dismisses the
         * dialog outside it.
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
         * The request starts from the dialog's onCreate. The cancel button ends the load as failed
         * through the cancel listener.
         */
        private void load() {
            mDialog = new FreeDialog(mActivityRef.get(), R.layout.house_list_dialog_load_cityarea) {

                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);

                    TextView dialogText = (TextView) findViewByID(R.id.text);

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
         * Reads the login user through MainData.getInstance() directly instead of the activity's
         * mData field. It checks the user again before every request.
         */
        private void startAssestApi() {
            mDialogBtnRetry.get().setVisibility(View.GONE);

            UserRechargeActivity ac = getUserRechargeActivity();
            if (ac != null) {
                MainData mainData = (MainData) MainData.getInstance();
                User loginUser = mainData.getUserData().getLoginUser(true);
                if (loginUser != null && !EmptyUtil.isEmpty(loginUser.userId)) {
                    UnionPayApi api = new UnionPayApi(PayOrderInfoLoader.this);
                    api.setOrderNo(mOrderNo);
                    api.setUserId(loginUser.userId);
                    api.execute(PayOrderInfoLoader.this);
                } else {
                    ToastUtil.showShort("登录无效，请重新登录");
                }

            }
        }

        /**
         * Available only while the activity is available and this loader still holds its dialog.
         */
        @Override
        public boolean isAvailable() {
            UserRechargeActivity ac = mActivityRef.get();
            return ac != null && ac.isAvailable() && mDialog != null;
        }

        /**
         * A network error keeps the dialog open for retry. Otherwise the response is checked for
         * status 200, an entity and a true result flag.
         */
        @Override
        protected void onShowEnd(ApiResponseHttp<SimpleUnion> result, Exception ex, HttpApiResponse.HARespFrom from) {
            if (ExceptionUtil.isNetworkException(ex)) {
                TextView text = mDialogText.get();
                View btnRetry = mDialogBtnRetry.get();

                if (text != null && btnRetry != null) {
                    text.setText("网络错误\n解决问题后点击重试");
                    btnRetry.setVisibility(View.VISIBLE);
                } else {
                    Logx.e("AddVipLoader onShowEnd textView or btnRetry is null");
                }
            } else {
                UserRechargeActivity ac = getUserRechargeActivity();
                if (ac != null) {
                    if (result != null && result.getStatusCode() == 200 && result.getEntity() != null) {
                        SimpleUnion resultInfo = result.getEntity();
                        // A 200 response can still report failure through its boolean result
                        // field.
                        if (!resultInfo.result) {
                            ToastUtil.showShort("获取订单信息失败");
                        }
                    } else {
                        Toast.makeText(ac, "获取订单信息失败", Toast.LENGTH_LONG).show();
                    }
                    // Ends the load, marking it successful whenever no exception occurred.
                    notifyLoadEnd(ex == null);
                    super.onShowEnd(result, ex, from);
                }
            }
        }

        /**
         * Restores the loading text at the start of each attempt.
         */
        @Override
        protected void onShowLoading(ApiResponseHttp<SimpleUnion> result, Exception ex, HttpApiResponse.HARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                textView.setText("正在获取订单信息...");
            } else {
                Logx.e("AddVipLoader onShowLoading textView is null");
            }

            super.onShowLoading(result, ex, from);
        }

        /**
         * Updates the text only for a percentage above 0.
         */
        @Override
        protected void onShowProgress(ApiResponseHttp<SimpleUnion> result, ProgressInfo progress, Exception ex, HttpApiResponse.HARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                int percentInt = progress.getProgressPercentInt();
                if (percentInt > 0) {
                    textView.setText("正在获取订单信息..." + percentInt + "%");
                }
            } else {
                Logx.e("AddVipLoader onShowProgress textView is null");
            }

            super.onShowProgress(result, progress, ex, from);
        }
    }
}
