/*
 * Runs a screen for buying a membership with an optional referrer phone number. On create it
 * checks the network, fetches the member's VIP record through VipkyjApi and only then builds the
 * form, because the form reads that record. Confirming validates the inputs and starts
 * AddVipLoader, which shows a modal dialog, requests an order through AddKyjVipYearApi and opens
 * PaymentActivity on success. A payment result or a pay flag noticed in onRestart finishes this
 * screen with RESULT_OK. The static mVipType is shared by the activity and the static loader.
 */
package com.quavozo.app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.Host;
import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.AddKyjVipYearApi;
import com.quavozo.app.api.impl.VipkyjApi;
import com.quavozo.app.api.impl.entity.SimpleOrderNoResult;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.api.impl.entity.VipCardSendInfo;
import com.quavozo.app.api.impl.entity.VipKyj;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.util.CheckInfoUtil;
import com.quavozo.app.util.ToastUtil;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;

import java.lang.ref.WeakReference;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.util.EmptyUtil;
import support.vx.util.ExceptionUtil;
import support.vx.util.NetworkUtil;
import support.vx.util.RegexUtil;
import support.vx.widget.FreeDialog;

public class RecommendOpenKyjVipActivity extends SupportActivity implements View.OnClickListener {

    /**
     * Request code used both by open() to start this screen and by the loader to start
     * PaymentActivity, so onActivityResult can recognise the payment result.
     */
    public static final int CODE_ADD_SVIP = 10001;
    /**
     * Static, so the value set by the latest onCreate is seen by every instance and read directly
     * by the static AddVipLoader.
     */
    private static int mVipType;
    private MainData mData = (MainData) MainData.getInstance();
    private LoadingLayout mLoadingLayout;
    /**
     * Set once the VIP record has arrived and the form has been built.
     */
    private boolean isHTTFinish;
    private TextView userName;
    private Button btnOk;
    private CheckBox checkBox;
    private User user;
    private EditText mRealNameEdit;
    private EditText et_recommend_number;
    private VipKyj mUserVipInfo;
    private int mVipTag;
    private View ll_recommend;
    private SupportBar mSupportBar;
    private TextView tv_describe;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);

        setContentView(R.layout.open_kyj_vip);

        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("开通快有家会员");
        // A missing "mVipTag" extra gives 0, which keeps the referrer section visible.
        mVipTag = getIntent().getIntExtra("mVipTag", 0);
        // A missing "mVipType" extra gives 100, which initView shows as the price "100元".
        mVipType = getIntent().getIntExtra("mVipType", 100);
        // The loading layout must exist before loadUserInformation, because loadMember sets its
        // status straight away.
        initLoadingLayout();
        loadUserInformation();
    }

    /**
     * Called only from the member-load success path, after mUserVipInfo is set, because the
     * real-name logic below reads it.
     */
    private void initView() {
        User user = mData.getUserData().getLoginUser(false);
        mRealNameEdit = (EditText) findViewByID(R.id.realNameEdit);
        et_recommend_number = (EditText) findViewByID(R.id.et_recommend_number);
        ll_recommend = findViewByID(R.id.ll_recommend);
        tv_describe = (TextView) findViewByID(R.id.tv_describe);
        View textview = findViewByID(R.id.textview);
        userName = ((TextView) findViewByID(R.id.userName));
        userName.setText(user.userName);

        //⑥确认开通
        btnOk = ((Button) findViewByID(R.id.btnOk));
        TextView money = ((TextView) findViewByID(R.id.money));
        // Shows the VIP type number as the price, for example 300 gives "300元".
        money.setText(mVipType + "元");
        // Any nonzero tag hides the referrer input, its description and the extra label, so only
        // the name and agreement remain.
        if (mVipTag != 0) {
            ll_recommend.setVisibility(View.GONE);
            tv_describe.setVisibility(View.GONE);
            textview.setVisibility(View.GONE);
        }

        btnOk.setOnClickListener(this);

        // A real name already on the VIP record is shown and locked. Otherwise the login user's
        // name is only prefilled and stays editable. If both are empty, the field is left as the
        // layout defines it.
        if (!EmptyUtil.isEmpty(mUserVipInfo.realName)) {
            mRealNameEdit.setText(mUserVipInfo.realName);
            mRealNameEdit.setEnabled(false);
        } else if (!EmptyUtil.isEmpty(user.realName)) {
            mRealNameEdit.setText(user.realName);
            mRealNameEdit.setEnabled(true);
        }

        findViewByID(R.id.xieyiView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoadWebViewActivity.open(getContext(), Host.KYJ_VIP_AGREEMENT, "--");
            }
        });
        checkBox = (CheckBox) findViewByID(R.id.checkBox);
    }

    /**
     * Shows the loading state, then fetches the VIP record for the logged-in user. A result builds
     * the form and marks loading successful. A failure sets the failed state, whose retry calls
     * loadUserInformation again.
     */
    private void loadMember() {
        mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading);
        VipkyjApi api = new VipkyjApi(this);
        // Reads the login user with false, unlike loadUserInformation, and dereferences it
        // directly, relying on that earlier non-null check.
        api.setUserId(mData.getUserData().getLoginUser(false).userId);
        api.execute(new LordMemberLoader(this, new OnLordMemberListener() {
            @Override
            public void onLoadShowEnd(VipKyj mDiamondsVipInfo) {
                mUserVipInfo = mDiamondsVipInfo;
                isHTTFinish = true;
                initView();
                mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
            }

            @Override
            public void onLoadException(Exception e) {
                mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
            }
        }));
    }

    private void initLoadingLayout() {
        mLoadingLayout = (LoadingLayout) findViewByID(R.id.loading_layout);
        // Retry goes through loadUserInformation, so the network and login checks run again before
        // each reload.
        mLoadingLayout.setRetryListener(new LoadingLayout.OnRetryListener() {
            @Override
            public void retry() {
                loadUserInformation();
            }
        });
    }

    private void loadUserInformation() {
        // Without a connection it only shows a toast, and the loading layout keeps its current
        // status.
        if (!NetworkUtil.hasConnectedActiveNetwork()) {
            Toast.makeText(getContext(), "当前没有网络，请链接网络后再试", Toast.LENGTH_SHORT).show();
            return;
        }

        User user = mData.getUserData().getLoginUser(true);
        // With no login user nothing is requested, and the screen stays in its loading state.
        if (user != null) {
            loadMember();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnOk:
                String realName = mRealNameEdit.getText().toString().trim();
                String recommend_number = et_recommend_number.getText().toString().trim();
                // An empty referrer number is accepted, and so is one that passes the
                // mobile-number check. Any other referrer text stops here with the phone-number
                // toast before the name or checkbox is checked.
                if (TextUtils.isEmpty(recommend_number) || RegexUtil.isChineseMobilePhoneNumber(recommend_number)) {
                    // The checks run in a fixed order: name present, name valid, then agreement
                    // ticked. Only the first failing one shows a toast.
                    if (EmptyUtil.isEmpty(realName)) {
                        ToastUtil.showShort("请填写真实姓名");
                    } else if (!CheckInfoUtil.isRealName(realName)) {
                        ToastUtil.showShort("真实姓名限4个字以内");
                    } else if (!checkBox.isChecked()) {
                        ToastUtil.showShort("请先阅读并同意快有家服务协议");
                    } else {

                        //同时保存到用户信息中，成为第2获取真实姓名入参
                        mData.getUserData().getLoginUser(false).realName = realName;
                        mData.getUserData().notifySettingsChanged();

                        // The amount is always 1 here. The VIP type is not passed in, because the
                        // loader reads the static mVipType.
                        new AddVipLoader(this, 1, realName, recommend_number).execute();
                    }
                } else {
                    ToastUtil.showShort("请输入正确的手机号");
                }

        }
    }


    /**
     * Stores the first int under "mVipTag" and the second under "mVipType", then starts this
     * screen for a result under CODE_ADD_SVIP.
     */
    public static void open(Activity activity, int type, int VipTAg) {
        Intent intent = new Intent(activity, RecommendOpenKyjVipActivity.class);
        intent.putExtra("mVipTag", type);
        intent.putExtra("mVipType", VipTAg);

        activity.startActivityForResult(intent, CODE_ADD_SVIP);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // The payment flow may leave userPayResp on the cached login user. A value of 0 on return
        // finishes this screen as paid.
        user = mData.getUserData().getLoginUser(false);

        if (user != null && user.userPayResp==0) {
            Logx.d("UserRechargeKBActivity#onRestart 微信支付：user not is null && userPayResp is 0");
            // Resets the flag to -1 before finishing, so a later restart does not report success
            // again.
            user.userPayResp = -1;
            openMyVip();
        }
    }


    /**
     * Returns RESULT_OK to whichever activity started this one through open(), then closes it.
     */
    private void openMyVip() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // PaymentActivity is started with CODE_ADD_SVIP on this activity, so its RESULT_OK is
        // passed on to the caller of open().
        if (requestCode == CODE_ADD_SVIP && resultCode == RESULT_OK) {
            openMyVip();
        }
    }

    /**
     * Drives one order request. execute marks it loading and shows a non-cancelable dialog. The
     * dialog's onCreate sends the request, and the response callbacks update the dialog text.
     * notifyLoadEnd closes the dialog and records the outcome. It holds the activity only through
     * a WeakReference.
     */
    private static class AddVipLoader extends ApiRequestSocketUiCallback.UiCallback<SimpleOrderNoResult>
            implements Available {

        private int mAmount;
        private WeakReference<RecommendOpenKyjVipActivity> mActivityRef;

        private FreeDialog mDialog;
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;

        /**
         * mIsLoading and mIsLoadSuccess are changed only under the loader's own lock in execute
         * and notifyLoadEnd.
         */
        private boolean mIsLoadSuccess;
        private boolean mIsLoading;
        private VipCardSendInfo mVipCardSendInfo;
        private String mRealName;
        private String mRecommendNumber;

        public AddVipLoader(RecommendOpenKyjVipActivity supportActivity, int amount, String realName, String RecommendNumber) {
            // Passes 7 to setFlagShow, defined by the UiCallback base class, before any request
            // starts.
            setFlagShow(7);

            mActivityRef = new WeakReference<RecommendOpenKyjVipActivity>(supportActivity);
            mAmount = amount;
            mRealName = realName;
            mRecommendNumber = RecommendNumber;
        }

        private RecommendOpenKyjVipActivity getAddVipActivity() {
            return mActivityRef == null ? null : mActivityRef.get();
        }

        /**
         * A second call while a load is running throws IllegalAccessError. After a successful load
         * it returns at once, so one loader places at most one successful order.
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

            // Runs outside the lock. Only the flag change needs to be atomic, not the dialog
            // setup.
            load();
        }

        /**
         * Throws if no load is running, so each load must end exactly once. The dialog and its
         * view references are cleared under the lock and dismissed outside it.
         */
        private void notifyLoadEnd(boolean success) {
            Dialog dialog;
            synchronized (this) {
                if (!mIsLoading) {
                    throw new IllegalStateException("已经加载结束或者尚未开始");
                }

                mIsLoadSuccess = success;
                mIsLoading = false;

                // Taking the dialog into a local and nulling the field makes isAvailable return
                // false from here on.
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
            // The request is sent from the dialog's onCreate, so the dialog views exist before any
            // callback writes to them.
            mDialog = new FreeDialog(mActivityRef.get(), R.layout.house_list_dialog_load_cityarea) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);

                    TextView dialogText = (TextView) findViewByID(R.id.text);
                    dialogText.setText("提示");

                    TextView title= (TextView) findViewByID(R.id.title);
                    title.setText("购买快有家会员");

                    View dialogBtnCancel = findViewByID(R.id.btnCancel);
                    View dialogBtnRetry = findViewByID(R.id.btnOk);

                    // The views are held weakly, and the callbacks check them for null before use.
                    AddVipLoader.this.mDialogText = new WeakReference<TextView>(dialogText);
                    AddVipLoader.this.mDialogBtnRetry = new WeakReference<View>(dialogBtnRetry);

                    dialogBtnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // cancel() still fires the OnCancelListener below even though the
                            // dialog is not cancelable, so the cancel button ends the load as
                            // failed.
                            cancel();
                        }
                    });

                    dialogBtnRetry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Retry reuses this loader as the callback and sends a fresh request
                            // while the same load stays in progress.
                            AddVipLoader.this.startAssestApi();
                        }
                    });

                    AddVipLoader.this.startAssestApi();
                }
            };

            // Back key and outside taps cannot close the dialog, so the cancel button and
            // notifyLoadEnd are the only ways out.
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
            // The retry button is hidden before each attempt. A network error shows it again in
            // onShowEnd.
            mDialogBtnRetry.get().setVisibility(View.GONE);

            SupportActivity activity = getAddVipActivity();
            if (activity != null) {
                MainData data = (MainData) MainData.getInstance();
                User user = data.getUserData().getLoginUser(true);
                // Without a logged-in user id no request is sent. The toast appears, and the
                // dialog stays open with retry hidden.
                if (user != null && !EmptyUtil.isEmpty(user.userId)) {
                    AddKyjVipYearApi api = new AddKyjVipYearApi(this);
                    api.setUserId(user.userId);
                    if (!EmptyUtil.isEmpty(mRealName)) {
                        api.setRealName(mRealName);
                    }
                    api.setAmount(mAmount);
                    // Only VIP type 300 sends "1". Every other value, including the default 100,
                    // sends null.
                    if (mVipType == 300) {
                        api.setVipType("1");
                    } else {
                        api.setVipType(null);
                    }

                    // The referrer phone is sent only when one was entered, since onClick also
                    // allows an empty one.
                    if (!TextUtils.isEmpty(mRecommendNumber)) {
                        api.setRecommendMobile(mRecommendNumber);
                    }

                    if (mVipCardSendInfo != null) {
                        api.setProvinceId(mVipCardSendInfo.provinceId);
                        api.setProvinceName(mVipCardSendInfo.provinceName);
                        api.setCityId(mVipCardSendInfo.cityId);
                        api.setCityName(mVipCardSendInfo.cityName);
                        api.setAreaId(mVipCardSendInfo.areaId);
                        api.setAreaName(mVipCardSendInfo.areaName);
                        api.setDetailAddress(mVipCardSendInfo.detailAddress);
                        api.setPostedUserName(mVipCardSendInfo.postedUserName);
                        api.setMobile(mVipCardSendInfo.mobile);
                    }
                    api.execute(this);
                } else {
                    ToastUtil.showShort("登录无效，请重新登录");
                }
            }

        }

        @Override
        public boolean isAvailable() {
            SupportActivity activity = mActivityRef.get();
            return activity != null &&
                    activity.isAvailable() &&
                    mDialog != null;
        }

        @Override
        protected void onShowEnd(ApiResponse<SimpleOrderNoResult> response, Exception e,
                                 SocketApiResponse.SARespFrom sarespFrom) {
            // A network failure does not end the load. The dialog stays open with an error text
            // and the retry button, and mIsLoading stays true.
            if (ExceptionUtil.isNetworkException(e)) {
                TextView textView = mDialogText.get();
                View btnRetry = mDialogBtnRetry.get();
                if (textView != null && btnRetry != null) {
                    textView.setText("网络错误\n解决问题后点击重试");
                    btnRetry.setVisibility(View.VISIBLE);
                } else {
                    Logx.e("AddVipLoader onShowEnd textView or btnRetry is null");
                }
            } else {
                SupportActivity activity = getAddVipActivity();
                if (activity != null) {
                    if (response != null && response.isOk()) {
                        ApiResponse.Entity<SimpleOrderNoResult> entity = response.getEntity();
                        if (entity != null) {
                            String orderNo = entity.result.orderNo;
                            int recommendResult = entity.result.recommendResult;
                            boolean resultOk = false;
                            // Only 0 counts as success. The listed negative codes each show their
                            // own toast. Any other code gives no toast, and both fall to
                            // notifyLoadEnd(false).
                            switch (recommendResult) {
                                case -3036:
                                    ToastUtil.showShort("推荐人不是快有家会员");
                                    break;
                                case -3035:
                                    ToastUtil.showShort("当前购买用户已经加入VIP");
                                    break;
                                case -10:
                                    ToastUtil.showShort("当前购买用户，不是首次购买");
                                    break;
                                case -8:
                                    ToastUtil.showShort("被推荐人已被推荐");
                                    break;
                                case -7:
                                    ToastUtil.showShort("推荐人未注册");
                                    break;
                                case 0:
                                    resultOk = true;
                                    break;
                            }

                            if (resultOk) {
                                // With a success code but no order number, it shows a toast and
                                // returns before notifyLoadEnd, so the dialog is not closed here.
                                if (orderNo == null) {
                                    Toast.makeText(activity, "订单号获取失败", Toast.LENGTH_SHORT)
                                            .show();
                                    return;
                                } else {
                                    Intent intent = new Intent(activity, PaymentActivity.class);
                                    intent.putExtra("extra_orderNo", orderNo);
                                    intent.putExtra("extra_payment_price_info",
                                            "快有家会员");
                                    intent.putExtra("extra_payment_price_num",
                                            Integer.parseInt(entity.result.price));

                                    intent.putExtra("extra_pay_vip_text", "extra_pay_vip_text");
                                    // Started from the activity with CODE_ADD_SVIP, so a
                                    // successful payment comes back to that activity's
                                    // onActivityResult.
                                    activity.startActivityForResult(intent, CODE_ADD_SVIP);

                                    Toast.makeText(activity, "获取订单信息成功！", Toast.LENGTH_SHORT)
                                            .show();
                                }
                            } else {
                                notifyLoadEnd(false);
                                return;
                            }
                        } else {
                            Toast.makeText(activity, "获取订单信息失败！", Toast.LENGTH_SHORT)
                                    .show();
                        }
                    } else if (response != null && response.getStatusCode() == -6) {
                        Toast.makeText(activity, "钻石会员活动即将开启，敬请期待！", Toast.LENGTH_LONG)
                                .show();
                    } else if (response != null && response.getStatusCode() == -9) {
                        showVipFailDialog(activity.getString(
                                R.string.kyjvip_fail_dialog_message1));
                    } else if (response != null && response.getStatusCode() == -3046) {
                        showVipFailDialog(activity.getString(R.string.vip_fail_dialog_message2));
                    } else if (response != null && response.getStatusCode() == -3047) {
                        showVipFailDialog(activity.getString(R.string.vip_fail_dialog_message1));
                    } else if (response != null && response.getStatusCode() == -3048) {
                        showVipFailDialog(activity.getString(R.string.vip_fail_dialog_message4));
                    } else {
                        Toast.makeText(activity, "获取订单信息失败！", Toast.LENGTH_SHORT)
                                .show();
                    }

                    // Reached for every non-network outcome except the early returns above.
                    // Because e is normally null here, it records success even after an error
                    // toast or failure dialog, which stops execute from running again.
                    notifyLoadEnd(e == null);
                }
            }
        }


        @Override
        protected void onShowLoading(ApiResponse<SimpleOrderNoResult> response, Exception e,
                                     SocketApiResponse.SARespFrom sarespFrom) {
            // Only the dialog text is updated. The weak reference may already be gone, and then
            // the missing view is logged.
            TextView textView = mDialogText.get();
            if (textView != null) {
                textView.setText("正在获取订单信息...");
            } else {
                Logx.e("AddVipLoader onShowLoading textView is null");
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<SimpleOrderNoResult> response,
                                      ProgressInfo progressInfo, Exception e,
                                      SocketApiResponse.SARespFrom sarespFrom) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                int p = progressInfo.getProgressPercentInt();
                // A 0% reading is ignored, so the plain loading text stays until some progress is
                // reported, for example "…45%".
                if (p > 0) {
                    textView.setText("正在获取订单信息..." + p + "%");
                }
            } else {
                Logx.e("AddVipLoader onShowProgress textView is null");
            }
        }

        /**
         * Opens a second dialog over the activity with the given message, and its OK button only
         * closes it. It is shown before notifyLoadEnd dismisses the loading dialog.
         */
        private void showVipFailDialog(final String message) {
            SupportActivity activity = getAddVipActivity();
            if (activity != null) {
                FreeDialog dialog = new FreeDialog(activity, R.layout.dialog_vip_fail) {
                    @Override
                    protected void onCreate(Bundle savedInstanceState) {
                        super.onCreate(savedInstanceState);

                        TextView messageText = (TextView) findViewByID(R.id.message);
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
    }

    /**
     * Turns the VIP record response into a listener call: success when there is no exception and
     * the entity and its result are present, failure otherwise.
     */
    private static class LordMemberLoader extends ApiRequestSocketUiCallback.UiCallback<VipKyj> {

        private OnLordMemberListener onLordMemberListener;

        public LordMemberLoader(RecommendOpenKyjVipActivity mContext,
                                OnLordMemberListener onLordMemberListener) {

            this.onLordMemberListener = onLordMemberListener;
        }

        @Override
        protected void onShowEnd(ApiResponse<VipKyj> response, Exception e,
                                 SocketApiResponse.SARespFrom sarespFrom) {
            // Calls the base handling before passing the result to the listener.
            super.onShowEnd(response, e, sarespFrom);

            if (e == null && (response != null && response.getEntity() != null && response.getEntity()
                    .result != null)) {
                VipKyj mDiamondsVipInfo = response.getEntity().result;

                onLordMemberListener.onLoadShowEnd(mDiamondsVipInfo);
            } else {
                // Also reached when e is null but the response, entity or result is missing, so
                // the listener may get a null exception.
                onLordMemberListener.onLoadException(e);
            }
        }
    }

    /**
     * Reports the outcome of the VIP record load to the activity.
     */
    public interface OnLordMemberListener {
        public void onLoadException(Exception e);

        public void onLoadShowEnd(VipKyj mDiamondsVipInfo);
    }
}
