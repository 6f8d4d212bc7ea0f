/*
 * Lets a logged-in user pay a landlord's rent from their subsidy balance, optionally lowered by a
 * rental coupon, and then pay whatever is still owed. On create it takes the landlord entity
 * handed over through temporary memory data, fills the landlord section, builds an image captcha,
 * loads the balance with AccountLoader and wires the coupon dialog. RentalInfoData holds the typed
 * rent, the balance and the amount owed, and RentalInfoView's getFriendPrice recomputes the amount
 * owed whenever the rent, coupon or balance changes. Submitting asks for a pay password and runs
 * OnlineLoader. A -1002 status from it starts getOrderNoLoader, which opens PaymentNewActivity,
 * and a later request-100 result or onRestart with userPayResp 0 leads to the success screen.
 */
package com.quavozo.app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.RichUserAccountApi;
import com.quavozo.app.api.impl.SmsCodeApi;
import com.quavozo.app.api.impl.UserPublishRentalCouponsApi;
import com.quavozo.app.api.impl.UserPublishRentalCouponsGetOrderNoApi;
import com.quavozo.app.api.impl.entity.LandlordEntity;
import com.quavozo.app.api.impl.entity.RentalCouponDetailEntry;
import com.quavozo.app.api.impl.entity.RichUserAccount;
import com.quavozo.app.api.impl.entity.SimpleOrderNoResult;
import com.quavozo.app.api.impl.entity.SimpleResult;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.util.FloatUtil;
import com.quavozo.app.util.PayPasswordUtil;
import com.quavozo.app.util.TextViewUtil;
import com.quavozo.app.util.ToastUtil;
import com.quavozo.app.util.UseRentalCouponDialogUtil;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;

import java.lang.ref.WeakReference;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.lang.Available;
import support.vx.lang.IvCode;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.lang.WeakAvailable;
import support.vx.lang.WeakObject;
import support.vx.util.EmptyUtil;
import support.vx.util.ExceptionUtil;
import support.vx.util.MD5Util;
import support.vx.widget.FreeDialog;

/**
 * Loaders and callbacks are static nested classes that reach this activity only through weak
 * references, so a pending request does not keep a finished screen alive.
 */
public class UserPaymentPlanActivityActivity extends SupportActivity {

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_user_payment_plan);
        mSupportBar = new SupportBar(getContext());
        mSupportBar.getTitle().setText("使用租房补贴");
        mInfoData = new RentalInfoData();
        mInfoData.mUser = mData.getUserData().getLoginUser(false);
        // The entity is taken out of temporary memory data, not out of the intent extras. uploadUi
        // uses it without a null check, so this screen expects to be started through open().
        mLandlordEntity = (LandlordEntity) mData.getTmpMemoryData().removeIntentObject(getIntent(), EXTRA_LANDLORD_ENTITY);
        mCouponDialogUtil = new UseRentalCouponDialogUtil(getContext());
        mUserWithdrawInfoView = new RentalInfoView();
        // The balance is set only after the view is built, so the initFriendPrice call inside
        // initView renders a balance of 0. The balance cached in MainData is used until
        // AccountLoader replaces it with a fresh value.
        mInfoData.userPrice = mData.getUserPrice();
        loadIvCode();
        // Setting the rent text here fires the rent TextWatcher, which fills mPriceStr and the
        // amount owed from the landlord's pay price.
        uploadUi();
        // The balance request runs in parallel with the captcha build started just above; each
        // result updates its own part of the screen when it arrives.
        loadData();
        setOnSelectCouponListener();
    }

    /**
     * Also used by the loading layout's retry listener. It builds a new AccountLoader each time,
     * because a loader instance refuses a second execute while it is still marked as loading.
     */
    private void loadData() {
        mUserWithdrawInfoView.mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading);
        new AccountLoader(this).execute();
    }

    private void setOnSelectCouponListener() {
        mCouponDialogUtil.setOnSelectCouponListener(new UseRentalCouponDialogUtil.OnSelectCouponListener() {
            @Override
            public void onSelectCoupon(RentalCouponDetailEntry mEntry) {
                // An empty entry or an empty coupon label clears the selection and recomputes the
                // amount owed without a coupon.
                if (EmptyUtil.isEmpty(mEntry) || EmptyUtil.isEmpty(mEntry.getCouponNamePrice())) {
                    mCouponDetailEntry = null;
                    mUserWithdrawInfoView.RentalCouponPrice.setText("");
                    mUserWithdrawInfoView.getFriendPrice();
                } else {
                    // The coupon is accepted only when the typed rent is at least the coupon's
                    // integer price. For example, rent "100.5" and coupon "50" is accepted, while
                    // rent "30" and coupon "50" shows a toast and keeps the previous selection.
                    // mPriceStr is non-empty here because the select click handler opens the
                    // dialog only after checking it.
                    if (Float.parseFloat(mInfoData.mPriceStr) >= Integer.parseInt(mEntry.price)) {
                        mCouponDetailEntry = mEntry;
                        mUserWithdrawInfoView.RentalCouponPrice.setText(mEntry.getCouponNamePrice());
                        mUserWithdrawInfoView.getFriendPrice();
                    } else {
                        ToastUtil.showShort("租房券金额必须小于支付房租金额才能使用");
                    }
                }
            }

            @Override
            public void onCouponList(List<RentalCouponDetailEntry> entities) {
                // The coupon picker can be opened only when the coupon list has at least one
                // entry; a null or empty list disables it and sets a hint instead.
                if (entities != null && entities.size() > 0) {
                    mUserWithdrawInfoView.mSelectRentalCoupon.setEnabled(true);
                } else {
                    mUserWithdrawInfoView.mSelectRentalCoupon.setEnabled(false);
                    mUserWithdrawInfoView.RentalCouponPrice.setHint("暂无可用租房券");
                }
            }
        });
    }

    private static final String EXTRA_LANDLORD_ENTITY = "etra_landlord_entity";

    /**
     * The entity travels through MainData's temporary memory data keyed on the intent, and
     * onCreateSupport removes it again with the same key.
     */
    public static void open(Context context, LandlordEntity mLandlordEntity) {
        MainData data = (MainData) MainData.getInstance();
        Intent intent = new Intent(context, UserPaymentPlanActivityActivity.class);
        data.getTmpMemoryData().putIntentObject(intent, EXTRA_LANDLORD_ENTITY, mLandlordEntity);
        context.startActivity(intent);
    }

    /**
     * 获取sms验证码
     */
    private void getSmsCode() {
        // The button is disabled before the request goes out, and the countdown keeps it disabled
        // for three minutes, so the user cannot send overlapping requests from this button.
        mUserWithdrawInfoView.mGetSmsCodeBtn.setEnabled(false);
        new GetSmsCodeTextCounter().restart();
        //文字提示
        Toast.makeText(getApplicationContext(), "正在获取短信校验码", Toast.LENGTH_SHORT).show();

        // Building the availability object stores a fresh tag on this activity, so any earlier SMS
        // request stops being delivered to it.
        SmsCodeApi smsCodeApi = new SmsCodeApi(new GetSmsCodeApiAvailable(this));
        smsCodeApi.setMobile(mInfoData.mUser.mobile);
        smsCodeApi.setSendType("CODE_DRAW_MONEY");
        // The send type is fixed to the withdraw code type. The code the user types into mSmsCode
        // is copied into mInfoData.mSafeCode when the payment is submitted.
        smsCodeApi.execute(new GetSmsCodeApiCallback(this));
    }

    /**
     * Reports only failures. A -501 status shows the check_info1 string; a null response or any
     * other non-zero status shows one of two toasts, depending on whether an exception came with
     * it. A zero status shows nothing.
     */
    private static class GetSmsCodeApiCallback extends ApiRequestSocketUiCallback.UiCallback<SimpleResult> {

        private WeakObject<UserPaymentPlanActivityActivity> mActivity;

        public GetSmsCodeApiCallback(UserPaymentPlanActivityActivity activity) {
            // Holds the activity weakly; once it has been collected, onShowEnd does nothing.
            mActivity = WeakObject.create(activity);
            setFlagShow(7);
        }

        private UserPaymentPlanActivityActivity getUserPublishRentalCouponsActivity() {
            return mActivity == null ? null : mActivity.get();
        }

        @Override
        protected void onShowLoading(ApiResponse<SimpleResult> response, Exception exception, SocketApiResponse.SARespFrom from) {

        }

        @Override
        protected void onShowProgress(ApiResponse<SimpleResult> mResponse, ProgressInfo mProgress, Exception e, SocketApiResponse.SARespFrom from) {

        }

        @Override
        protected void onShowEnd(ApiResponse<SimpleResult> response, Exception exception, SocketApiResponse.SARespFrom from) {
            UserPaymentPlanActivityActivity activity = getUserPublishRentalCouponsActivity();
            if (activity != null) {
                if (response != null && response.getStatusCode() == -501) {
                    Toast.makeText(activity, R.string.check_info1, Toast.LENGTH_SHORT).show();
                } else if (response == null || response.getStatusCode() != 0) {
                    if (exception != null) {
                        Toast.makeText(activity, "获取数据异常~", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(activity, "获取数据失败~", Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
            }
        }
    }

    /**
     * Each request gets its own tag object, which is also written to the activity. isAvailable
     * compares the two by identity, so only the newest SMS request stays available, and only while
     * the weakly held activity is still there.
     */
    private static class GetSmsCodeApiAvailable extends WeakAvailable {

        private Object mGetSmsCodeTag = new Object();

        public GetSmsCodeApiAvailable(UserPaymentPlanActivityActivity activity) {
            super(activity);
            activity.mGetSmsCodeTag = mGetSmsCodeTag;
        }

        @Override
        public boolean isAvailable() {
            boolean isAvailable = false;
            if (super.isAvailable()) {
                UserPaymentPlanActivityActivity activity = (UserPaymentPlanActivityActivity) getObject();
                // Reference comparison on purpose: two requests never share a tag, even if they
                // are otherwise alike.
                isAvailable = activity != null && mGetSmsCodeTag == activity.mGetSmsCodeTag;
            }
            return isAvailable;
        }
    }

    /**
     * Written by each GetSmsCodeApiAvailable constructor and read back in its isAvailable check.
     */
    private Object mGetSmsCodeTag;

    /**
     * Ticks once a second on the UI handler and measures the remaining time against the wall-clock
     * start, so a late tick does not slow the countdown. For example, at 65,400 ms elapsed it
     * shows (180000 − 65400) / 1000 = 114 seconds; at 180,000 ms or more it re-enables the button.
     */
    private class GetSmsCodeTextCounter implements Runnable {
        private long mStartTime;

        /**
         * 180,000 ms, which is the span the SMS button stays disabled after a request.
         */
        private final long mMaxTime = 3 * 1000 * 60;// 3分钟

        public void restart() {
            mStartTime = System.currentTimeMillis();
            mUserWithdrawInfoView.mGetSmsCodeBtn.setEnabled(false);
            // The first label shows the full 180 seconds before the first tick at one second.
            String str = "(" + mMaxTime / 1000 + "秒)重新获取";
            mUserWithdrawInfoView.mGetSmsCodeBtnText.setText(str);
            mHandlerUi.postDelayed(this, 1000);
        }

        @Override
        public void run() {
            System.out.println("GetSmsCodeTextCounter " + UserPaymentPlanActivityActivity.this);

            long curTime = System.currentTimeMillis();
            long time = curTime - mStartTime;
            if (time < mMaxTime) {
                String str;
                str = "(" + (mMaxTime - time) / 1000 + "秒)重新获取";
                mUserWithdrawInfoView.mGetSmsCodeBtnText.setText(str);
                // The tick reposts itself only while time remains, so the chain stops on its own
                // once the button is re-enabled.
                mHandlerUi.postDelayed(this, 1000);
            } else {
                mUserWithdrawInfoView.mGetSmsCodeBtn.setEnabled(true);
                mUserWithdrawInfoView.mGetSmsCodeBtnText.setText("重新获取");
            }
        }
    }

    private SupportBar mSupportBar;

    private RentalInfoView mUserWithdrawInfoView;

    /**
     * The app-wide data singleton, which supplies the login user, the cached balance and the
     * temporary intent objects.
     */
    private MainData mData = (MainData) MainData.getInstance();
    //数据层 生命周期和Activity一致
    private RentalInfoData mInfoData;

    //租房券
    private RentalCouponDetailEntry mCouponDetailEntry;
    //租房券工具类
    private UseRentalCouponDialogUtil mCouponDialogUtil;

    /**
     * Finds the layout's views once and wires their listeners. It is an inner class, so it reads
     * and writes the activity's mInfoData, mCouponDetailEntry and mLandlordEntity directly.
     */
    public class RentalInfoView {
        /*房东参数*/
        //房东姓名
        private TextView friendName;
        //房东电话
        private TextView friendMobile;
        //房东地址
        private TextView friendAddress;
        //房东区域
        private TextView friendArea;
        //房东提现类型
        private TextView accountTypeName;
        //支付宝姓名
        private TextView zfbName;
        //支付宝账号
        private TextView zfbId;
        //银行卡卡号
        private TextView accountId;
        //银行卡姓名
        private TextView accountName;
        //城市名称
        private TextView cityName;
        //银行名称
        private TextView bankName;
        //分行名称
        private TextView subBankName;
        /**
         * Used by uploadUi for landlord account types other than 0 and 1, and holds the entity's
         * accountName.
         */
        private TextView kyjId;
        //房东信息
        private View LandlordDetails;
        //房东房号
        private TextView houseApart;
        //房东支付金额
        private TextView housePrice;
        //控制支付宝提现界面
        private View zfbView;
        //控制银行卡提现界面
        private View bankView;
        private View kyjView;

        /*普通参数*/
        //手机号
        private TextView mPhoneNumber;
        //按钮获取手机验证码
        private TextView mGetSmsCodeBtnText;
        private View mGetSmsCodeBtn;
        private EditText mIvCode;//验证码
        private EditText mSmsCode;//短信验证码
        private ImageView mIvCodeImage;//生成的验证码
        private ImageView mRefreshIvCodeImage;//刷新验证码
        /**
         * Set on a refresh click and cleared in setIvCode, so a second click is ignored while a
         * captcha is still being built.
         */
        private boolean mIsRefresh = false;
        //输入支付房租金额
        private TextView mPrice;
        private TextView userPrice;
        //选择租房券
        private View mSelectRentalCoupon;
        //输入可补贴金额
        private TextView friendPrice;
        /**
         * Shows the selected coupon's label, or the hint set when no coupon is available.
         */
        private TextView RentalCouponPrice;
        //输入提交按钮
        private View mSumbit;
        //追补金额
        private TextView sumPrice;
        //刷新布局
        private LoadingLayout mLoadingLayout;

        /**
         * Needs the content view to be set and mInfoData.mUser to be non-null, because initView
         * looks up views and shows the user's mobile.
         */
        public RentalInfoView() {
            initView();
        }

        public void initView() {
            friendName = (TextView) findViewByID(R.id.friendName);
            kyjView = findViewByID(R.id.kyjView);
            userPrice = (TextView) findViewByID(R.id.userPrice);
            zfbView = findViewByID(R.id.zfbView);
            friendPrice = (TextView) findViewByID(R.id.friendPrice);
            RentalCouponPrice = (TextView) findViewByID(R.id.RentalCouponPrice);
            mSelectRentalCoupon = findViewByID(R.id.selectRentalCoupon);
            sumPrice = (TextView) findViewByID(R.id.sumPrice);
            bankView = findViewByID(R.id.bankView);
            friendMobile = (TextView) findViewByID(R.id.friendMobile);
            friendArea = (TextView) findViewByID(R.id.friendArea);
            friendAddress = (TextView) findViewByID(R.id.friendAddress);
            accountTypeName = (TextView) findViewByID(R.id.accountTypeaName);
            zfbName = (TextView) findViewByID(R.id.zfbName);
            zfbId = (TextView) findViewByID(R.id.zfbId);
            accountId = (TextView) findViewByID(R.id.accountId);
            accountName = (TextView) findViewByID(R.id.accountName);
            cityName = (TextView) findViewByID(R.id.cityName);
            bankName = (TextView) findViewByID(R.id.bankName);
            subBankName = (TextView) findViewByID(R.id.subBankName);
            kyjId = (TextView) findViewByID(R.id.kyjId);
            LandlordDetails = findViewByID(R.id.LandlordDetails);
            mPrice = (TextView) findViewByID(R.id.price);
            houseApart = (TextView) findViewByID(R.id.houseApart);
            housePrice = (TextView) findViewByID(R.id.housePrice);
            mLoadingLayout = (LoadingLayout) findViewByID(R.id.loading_layout);
            // A failed balance load leaves the layout in its failed state, and retrying runs
            // loadData again with a new AccountLoader.
            mLoadingLayout.setRetryListener(new LoadingLayout.OnRetryListener() {
                @Override
                public void retry() {
                    loadData();
                }
            });
            // Must run before the refresh listener below, because it is what assigns
            // mRefreshIvCodeImage.
            initUserAccountInfoView();
            mPrice.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (EmptyUtil.isEmpty(s)) {
                        return;
                    }
                    // A lone "." typed into the field becomes "0.", so the parse below and the
                    // submit and coupon checks always get a number. Empty text returns early, and
                    // the shown amount is then left unchanged.
                    if (".".equals(s.toString())) {
                        // setText re-enters onTextChanged with "0.", which Float.parseFloat reads
                        // as 0.0; the caret is put after the two characters.
                        mPrice.setText("0.");
                        ((EditText) mPrice).setSelection(2);
                        return;
                    }
                    float price = Float.parseFloat(s.toString());
                    // Typing a rent below the chosen coupon's price drops the coupon. For example,
                    // with a coupon of "50", typing "40" clears the selection and its label.
                    if (!EmptyUtil.isEmpty(mCouponDetailEntry) && price < Integer.parseInt(mCouponDetailEntry.price)) {
                        mCouponDetailEntry = null;
                        RentalCouponPrice.setText("");
                    }
                    // When the balance is larger than the rent, nothing is owed.
                    if (mInfoData.userPrice > price) {
                        // With balance 200 and rent 150, the amount owed is 0. When the balance
                        // equals the rent, the else branch runs, and getFriendPrice also reaches
                        // 0.
                        mInfoData.mPriceStr = s.toString();
                        mInfoData.friendPrice = 0;
                        initFriendPrice(0, friendPrice);
                    } else {
                        //支付金额
                        mInfoData.mPriceStr = s.toString();
                        //补贴
                        getFriendPrice();
                    }

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            // Renders the labels once before any rent is typed; at this point mInfoData.userPrice
            // is still the default 0.
            initFriendPrice(0, friendPrice);
            mRefreshIvCodeImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The flag keeps clicks from stacking up captcha builds while the spin
                    // animation runs; setIvCode clears it.
                    if (!mIsRefresh) {
                        mIsRefresh = true;
                        Animation operatingAnim = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_forever);

                        mRefreshIvCodeImage.startAnimation(operatingAnim);

                        loadIvCode();
                    }
                }
            });
            mSumbit = findViewByID(R.id.sumbit);
            mSumbit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //输入金额
                    mInfoData.mPriceStr = mPrice.getText().toString();

                    // The checks run in order: empty, below 10, above 50,000. For example, "9.99"
                    // and "50000.01" are rejected, while "10" and "50000" pass.
                    if (EmptyUtil.isEmpty(mInfoData.mPriceStr)) {
                        ToastUtil.showShort("请输入支付房租金额");
                        return;
                    } else if (Double.valueOf(mInfoData.mPriceStr) < 10) {
                        ToastUtil.showShort("支付房租金额不能小于10");
                        return;
                    } else if (Double.valueOf(mInfoData.mPriceStr) > 50000) {
                        ToastUtil.showShort("单笔最多支付5万");
                        return;
                    }
                    // The landlord is checked after the amount, so an amount error is reported
                    // first.
                    if (EmptyUtil.isEmpty(mLandlordEntity)) {
                        ToastUtil.showShort("请选择房东");
                        return;
                    }

                    //交易密码
                    new PayPasswordUtil(new PayPasswordUtil.OnPayPasswordListener() {
                        @Override
                        public void onCheckPassword(String pwd) {
                            // The plain password is kept here and hashed with MD5 only when
                            // OnlineLoader builds its request.
                            mInfoData.uniquePayCode = pwd;
                            // The SMS code is read only at this point, so any edit made after the
                            // password step is not sent.
                            mInfoData.mSafeCode = mSmsCode.getText().toString().trim();
                            // A new loader is created for each submit, so that loader's success
                            // flag never blocks a later submit.
                            new OnlineLoader(UserPaymentPlanActivityActivity.this).execute();
                        }
                    }, UserPaymentPlanActivityActivity.this);
                }
            });
            mSelectRentalCoupon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //输入金额
                    mInfoData.mPriceStr = mPrice.getText().toString();
                    if (EmptyUtil.isEmpty(mInfoData.mPriceStr)) {
                        ToastUtil.showShort("请输入支付房租金额");
                    } else {
                        mCouponDialogUtil.show();
                    }
                }
            });
        }

        /*补贴*/
        private void getFriendPrice() {
            // Leaves the stored amount and the labels as they are when no rent has been entered.
            if (EmptyUtil.isEmpty(mInfoData.mPriceStr)) {
                return;
            }
            // Amount owed = rent − balance − coupon, passed through FloatUtil.getTowFloat. For
            // example, rent "1500", balance 1000.5 and coupon 100 give 399.5.
            mInfoData.friendPrice = FloatUtil.getTowFloat(Float.parseFloat(mInfoData.mPriceStr) - mInfoData.userPrice - getCouPonPrice());
            // Only the display is clamped to 0. mInfoData.friendPrice keeps the computed value,
            // and getOrderNoLoader sends that value as the recharge price.
            if (mInfoData.friendPrice > 0) {
                initFriendPrice(mInfoData.friendPrice, friendPrice);
            } else {
                initFriendPrice(0, friendPrice);
            }
        }

        private int getCouPonPrice() {
            // A coupon's price is parsed as an integer, so coupons are whole amounts while the
            // rent may carry decimals.
            return EmptyUtil.isEmpty(mCouponDetailEntry) ? 0 : Integer.parseInt(mCouponDetailEntry.price);
        }

        /**
         * Both labels are rebuilt from HTML so the amounts appear in red. The first label also
         * repeats the current balance, so it changes when AccountLoader updates userPrice.
         */
        private void initFriendPrice(float price, TextView textView) {
            textView.setText(Html.fromHtml("可使用租房补贴金额（<font color='#FF0000'>" + mInfoData.userPrice + "元</font>）,您还需要支付（<font color='#FF0000'>" + price + "元</font>）"));
            sumPrice.setText(Html.fromHtml("您还需要支付（<font color='#FF0000'>" + price + "元</font>）"));
        }


        /**
         * 初始化普通页面
         */
        private void initUserAccountInfoView() {
            mIvCode = (EditText) findViewByID(R.id.ivCodeEdit);
            mPhoneNumber = (TextView) findViewByID(R.id.phoneNumberEdit);
            mSmsCode = (EditText) findViewByID(R.id.smsCodeEdit);
            mIvCodeImage = (ImageView) findViewByID(R.id.ivCodeImage);
            mRefreshIvCodeImage = (ImageView) findViewByID(R.id.refreshCodeImage);
            mGetSmsCodeBtn = findViewByID(R.id.getSmsCodeBtn);
            mGetSmsCodeBtnText = (TextView) findViewByID(R.id.getSmsCodeBtnText);

            // The login user's mobile shown here is the same one getSmsCode sends the code to.
            mPhoneNumber.setText(mInfoData.mUser.mobile);
            mRefreshIvCodeImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!mIsRefresh) {
                        mIsRefresh = true;
                        Animation operatingAnim = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_forever);

                        mRefreshIvCodeImage.startAnimation(operatingAnim);

                        loadIvCode();
                    }
                }
            });

            mIvCode.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            // The SMS request does not require the captcha field to be filled first.
            mGetSmsCodeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getSmsCode();
                }
            });
        }

    }

    /**
     * Per-screen state shared by the view's listeners and the loaders. Nothing here is persisted,
     * so it lives and dies with the activity.
     */
    public class RentalInfoData {
        //登陆的用户
        private User mUser;
        //订单号
        private String orderNo;
        //用户余额
        private float userPrice;
        //补贴
        private float friendPrice;
        //输入支付房租的
        private String mPriceStr;

        /*短信验证码*/
        //短信验证码
        private String mSafeCode;

        //密码原文
        private String uniquePayCode;
    }

    /**
     * 验证码
     */
    private IvCode mIvCodeInstance;

    /**
     * The captcha bitmap is built on the background handler, and the result is handed to the UI
     * handler one second later through setIvCode. Both the first build in onCreateSupport and each
     * refresh click go through here.
     */
    private void loadIvCode() {
        mHandlerBackground.post(new Runnable() {
            @Override
            public void run() {
                final IvCode.Builder builder = new IvCode.Builder();
                builder.setBackgroundColor(getResources().getColor(R.color.ivcode_background));
                builder.setTextColor(getResources().getColor(R.color.ivcode_text));
                final IvCode ivCode = builder.build();
                mHandlerUi.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setIvCode(ivCode);
                    }
                }, 1000);
            }
        });
    }

    /**
     * Runs on the UI handler. It replaces the current captcha, clears the refresh flag and stops
     * the spin, so the next refresh click is accepted.
     */
    private void setIvCode(IvCode ivCode) {
        Logx.d("setIvCode w:%s,h:%s,text:%s", ivCode.getWidth(), ivCode.getHeight(), ivCode.getText());
        mIvCodeInstance = ivCode;
        mUserWithdrawInfoView.mIvCodeImage.setImageBitmap(ivCode.getBitmap());
        mUserWithdrawInfoView.mIsRefresh = false;
        mUserWithdrawInfoView.mRefreshIvCodeImage.clearAnimation();
    }

    /**
     * Compares the trimmed input with the captcha text, ignoring case, and returns false when no
     * captcha has been built yet.
     */
    private boolean isIvCodeInputOK() {
        IvCode ivCode = mIvCodeInstance;
        if (ivCode == null) {
            return false;
        }
        String text = mUserWithdrawInfoView.mIvCode.getText().toString().trim();
        return ivCode.getText().equalsIgnoreCase(text);
    }

    /**
     * 房东资料修改
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 returns an edited landlord under the key "plot_info"; the landlord
        // section is refilled only when one was actually returned.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            mLandlordEntity = (LandlordEntity) mData.getTmpMemoryData().removeIntentObject(data, "plot_info");
            if (!EmptyUtil.isEmpty(mLandlordEntity)) {
                uploadUi();
            }
        }
        // Request code 100 with RESULT_OK goes to the success screen with the stored order number.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            payBackPage();
        }

    }

    /**
     * Set from open()'s hand-off or from a request-1 result, and read by uploadUi and both payment
     * loaders for the plan id and account type.
     */
    private LandlordEntity mLandlordEntity;

    /**
     * Fills the landlord section from mLandlordEntity. Setting the rent text first fires the rent
     * watcher, so the amount owed follows the landlord's pay price.
     */
    private void uploadUi() {
        mUserWithdrawInfoView.mPrice.setText(mLandlordEntity.payPrice + "");
        mUserWithdrawInfoView.LandlordDetails.setVisibility(View.VISIBLE);
        mUserWithdrawInfoView.friendName.setText(mLandlordEntity.friendName);
        mUserWithdrawInfoView.friendMobile.setText(mLandlordEntity.friendMobile);
        mUserWithdrawInfoView.friendAddress.setText(mLandlordEntity.friendAddress);
        mUserWithdrawInfoView.accountTypeName.setText(mLandlordEntity.getAccountTypeName());
        mUserWithdrawInfoView.houseApart.setText(mLandlordEntity.houseApart);
        mUserWithdrawInfoView.housePrice.setText(mLandlordEntity.rentPrice);
        // Province, city and area are joined with "-" into one line.
        mUserWithdrawInfoView.friendArea.setText(mLandlordEntity.friendProvinceName + "-" + mLandlordEntity.friendCityName + "-" + mLandlordEntity.friendAreaName);
        // accountType 0 shows the zfb section and 1 shows the bank section; any other value shows
        // the kyj section. Exactly one section is visible afterwards.
        if (mLandlordEntity.accountType == 0) {
            mUserWithdrawInfoView.zfbView.setVisibility(View.VISIBLE);
            mUserWithdrawInfoView.bankView.setVisibility(View.GONE);
            mUserWithdrawInfoView.kyjView.setVisibility(View.GONE);
            mUserWithdrawInfoView.zfbName.setText(mLandlordEntity.accountName);
            mUserWithdrawInfoView.zfbId.setText(mLandlordEntity.accountId);
        } else if (mLandlordEntity.accountType == 1) {
            mUserWithdrawInfoView.zfbView.setVisibility(View.GONE);
            mUserWithdrawInfoView.bankView.setVisibility(View.VISIBLE);
            mUserWithdrawInfoView.kyjView.setVisibility(View.GONE);
            // The card number goes through TextViewUtil before display; the other bank fields are
            // shown as they are.
            mUserWithdrawInfoView.accountId.setText(TextViewUtil.bankCardNumAddApace(mLandlordEntity.accountId));
            mUserWithdrawInfoView.accountName.setText(mLandlordEntity.accountName);
            mUserWithdrawInfoView.cityName.setText(mLandlordEntity.getBankCityName());
            mUserWithdrawInfoView.bankName.setText(mLandlordEntity.bankName);
            mUserWithdrawInfoView.subBankName.setText(mLandlordEntity.subBankName);
        } else {
            mUserWithdrawInfoView.zfbView.setVisibility(View.GONE);
            mUserWithdrawInfoView.bankView.setVisibility(View.GONE);
            mUserWithdrawInfoView.kyjView.setVisibility(View.VISIBLE);
            mUserWithdrawInfoView.kyjId.setText(mLandlordEntity.accountName);
        }
    }

    /**
     * Loads the user's rich account and stores income − usedIncome as the balance in MainData and
     * mInfoData, then recomputes the amount owed. It acts both as the request's availability check
     * and as its UI callback.
     */
    private static class AccountLoader extends ApiRequestSocketUiCallback.UiCallback<RichUserAccount> implements Available {

        private WeakReference<UserPaymentPlanActivityActivity> mActivtyRef;

        /**
         * Set by execute. Nothing in this loader clears it, so each instance runs at most once,
         * and loadData builds a new one for each attempt.
         */
        private boolean mIsLoading;

        private boolean mIsLoadSuccess;

        public AccountLoader(UserPaymentPlanActivityActivity activity) {
            setFlagShow(7);
            mActivtyRef = new WeakReference<UserPaymentPlanActivityActivity>(activity);
        }

        private UserPaymentPlanActivityActivity getAccountActivity() {
            return mActivtyRef == null ? null : mActivtyRef.get();
        }

        public void execute() {
            synchronized (this) {
                if (mIsLoading) {
                    // A second execute while a load is in flight throws an IllegalAccessError
                    // rather than being ignored.
                    throw new IllegalAccessError("加载已经发起，并且没有结束");
                }
                if (mIsLoadSuccess) {
                    return;
                }
                mIsLoading = true;
            }
            load();
        }

        private void load() {
            startAssestApi();
        }

        private void startAssestApi() {
            UserPaymentPlanActivityActivity activity = getAccountActivity();
            if (activity != null) {
                MainData data = (MainData) MainData.getInstance();
                User u = data.getUserData().getLoginUser(false);
                // Without a logged-in user no request is sent, and the loading layout stays in its
                // loading state.
                if (u != null) {
                    RichUserAccountApi api = new RichUserAccountApi(this);
                    api.setUserId(u.userId);
                    api.setWithTradeQuery(true);
                    api.execute(this);
                }
            }
        }

        @Override
        public boolean isAvailable() {
            UserPaymentPlanActivityActivity activity = mActivtyRef.get();
            // Responses are delivered only while the activity is still referenced and reports
            // itself available.
            return activity != null && activity.isAvailable();
        }

        @Override
        protected void onShowEnd(ApiResponse<RichUserAccount> response, Exception exception, SocketApiResponse.SARespFrom from) {
            UserPaymentPlanActivityActivity activity = getAccountActivity();
            if (activity != null) {
                // A network exception shows a retry toast and puts the layout into its failed
                // state, from which its retry listener calls loadData.
                if (ExceptionUtil.isNetworkException(exception)) {
                    ToastUtil.showShort("网络连接失败，请重试");
                    activity.mUserWithdrawInfoView.mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                } else if (response == null || !response.isOk()) {
                    activity.mUserWithdrawInfoView.mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                } else {
                    ApiResponse.Entity<RichUserAccount> entity = response.getEntity();
                    if (entity == null || entity.result == null) {
                        activity.mUserWithdrawInfoView.mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                    } else {
                        // For example, income 1200 and usedIncome 200.5 give a balance of 999.5,
                        // cached in MainData for the next time this screen opens.
                        activity.mData.setUserPrice(entity.result.income - entity.result.usedIncome);
                        activity.mInfoData.userPrice = activity.mData.getUserPrice();
                        // Recomputes the amount owed with the new balance, leaving it unchanged
                        // when no rent is entered yet.
                        activity.mUserWithdrawInfoView.getFriendPrice();
                        activity.mUserWithdrawInfoView.mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
                    }
                }
            }
        }

    }


    /**
     * Submits the rent payment while showing a dialog that cannot be dismissed by back or outside
     * touches. The dialog's onCreate sends the first request, its OK button re-sends after a
     * network error, and its cancel button ends the load. notifyLoadEnd closes the dialog and
     * makes later responses unavailable.
     */
    private static class OnlineLoader extends ApiRequestSocketUiCallback.UiCallback<SimpleOrderNoResult> implements Available {

        private WeakReference<UserPaymentPlanActivityActivity> mActivityRef;

        private FreeDialog mDialog;
        /**
         * These weak references are filled only in the dialog's onCreate, so they are null until
         * the dialog is shown and again after notifyLoadEnd.
         */
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;

        private boolean mIsLoading;
        private boolean mIsLoadSuccess;

        public OnlineLoader(UserPaymentPlanActivityActivity supportActivity) {
            setFlagShow(7);
            mActivityRef = new WeakReference<UserPaymentPlanActivityActivity>(supportActivity);
        }

        private UserPaymentPlanActivityActivity getPerfectInformationActivity() {
            return mActivityRef == null ? null : mActivityRef.get();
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

        /**
         * Throws if no load is in progress. The dialog and view references are swapped out inside
         * the lock, which makes isAvailable false, and the dialog is dismissed outside the lock.
         */
        private void notifyLoadEnd(boolean isSuccess) {
            Dialog dlg;
            synchronized (this) {
                if (!mIsLoading) {
                    throw new IllegalStateException("已经加载结束或者尚未开始");
                }
                mIsLoadSuccess = isSuccess;
                mIsLoading = false;
                dlg = mDialog;
                mDialog = null;
                mDialogText = null;
                mDialogBtnRetry = null;
            }
            if (dlg.isShowing()) {
                dlg.dismiss();
            }
        }

        private void load() {
            // The dialog is built on the weakly held activity, taken just once here when the load
            // starts.
            mDialog = new FreeDialog(mActivityRef.get(), R.layout.house_list_dialog_load_cityarea) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    TextView dialogText = (TextView) findViewByID(R.id.text);
                    dialogText.setText("提示");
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
                    // Sending the first request from onCreate guarantees that mDialogBtnRetry is
                    // set before startAssestApi reads it.
                    startAssestApi();
                }
            };
            // Back presses and outside touches cannot cancel the dialog, so the cancel button is
            // the only path to onCancel and notifyLoadEnd(false).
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
            // The retry button is hidden for each attempt and shown again only if that attempt
            // fails with a network exception.
            mDialogBtnRetry.get().setVisibility(View.GONE);
            UserPaymentPlanActivityActivity activity = getPerfectInformationActivity();
            if (activity != null) {
                UserPublishRentalCouponsApi api = new UserPublishRentalCouponsApi(this, true);
                //房东Id
                api.setPlanId(activity.mLandlordEntity.planId);
                //手机号
                api.setMobile(activity.mData.getUserData().getLoginUser(false).mobile);
                //用户Id
                api.setUserId(activity.mData.getUserData().getLoginUser(false).userId);
                //租房券编码
                if (!EmptyUtil.isEmpty(activity.mCouponDetailEntry)) {
                    api.setCouponCode(activity.mCouponDetailEntry.couponCode);
                }
                //房租金额
                api.setPrice(activity.mInfoData.mPriceStr);
                //短信验证码
                api.setSafeCode(activity.mInfoData.mSafeCode);
                //密码
                api.setUniquePayCode(MD5Util.md5(activity.mInfoData.uniquePayCode));
                api.execute(this);
            }
        }

        @Override
        public boolean isAvailable() {
            UserPaymentPlanActivityActivity activity = mActivityRef.get();
            // Requiring mDialog means that once notifyLoadEnd has run, or the dialog has been
            // cancelled, late responses are no longer delivered.
            return activity != null && activity.isAvailable() && mDialog != null;
        }

        @Override
        protected void onShowEnd(ApiResponse<SimpleOrderNoResult> response, Exception exception, SocketApiResponse.SARespFrom from) {
            // A network exception keeps the dialog open and the load running, and lets the user
            // retry from the dialog.
            if (ExceptionUtil.isNetworkException(exception)) {
                TextView textview = mDialogText.get();
                View viewBtnRetry = mDialogBtnRetry.get();
                if (textview != null && viewBtnRetry != null) {
                    textview.setText("网络错误\n解决问题后点击重试");
                    viewBtnRetry.setVisibility(View.VISIBLE);
                }
            } else {
                UserPaymentPlanActivityActivity activity = getPerfectInformationActivity();
                if (activity != null) {
                    if (response != null) {
                        if (response.getStatusCode() == 0) {
                            // Status 0 opens the success screen with an empty order number and the
                            // landlord's account type.
                            RentalCouponsUsedSuccessfulActivity.open(activity, "", activity.mLandlordEntity.accountType);
                        } else if (response.getStatusCode() == -3057) {
                            Toast.makeText(activity, "支付密码错误", Toast.LENGTH_SHORT).show();
                        } else if (response.getStatusCode() == -7) {
                            Toast.makeText(activity, " 房东未注册", Toast.LENGTH_SHORT).show();
                        } else if (response.getStatusCode() == -2) {
                            Toast.makeText(activity, "房东没有可用的房源", Toast.LENGTH_SHORT).show();
                        } else if (response.getStatusCode() == -1002) {
                            // Status -1002 hands off to getOrderNoLoader, which opens its own
                            // dialog. This loader then ends and dismisses its own dialog.
                            new getOrderNoLoader(activity).execute();
                        } else if (response.getStatusCode() == -8) {
                            Toast.makeText(activity, "不能对自己使用租房补贴", Toast.LENGTH_SHORT).show();
                        } else if (response != null && response.getStatusCode() == -2016) {
                            Toast.makeText(activity, R.string.check_submit_limit, Toast.LENGTH_SHORT).show();
                            return;
                        } else if (response.getStatusCode() == -2006) {
                            Toast.makeText(activity, R.string.check_one_wrong, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(activity, "请检查您填入的信息", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(activity, "请检查您填入的信息", Toast.LENGTH_SHORT).show();
                    }
                    // Any response that arrives without an exception counts as a finished load,
                    // error statuses included, so the dialog closes after the toast.
                    notifyLoadEnd(exception == null ? true : false);
                }
            }
        }

        @Override
        protected void onShowLoading(ApiResponse<SimpleOrderNoResult> response, Exception exception, SocketApiResponse.SARespFrom from) {
            TextView textview = mDialogText.get();
            if (textview != null) {
                textview.setText("正在执行操作...");
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<SimpleOrderNoResult> response, ProgressInfo progress, Exception exception, SocketApiResponse.SARespFrom from) {
            TextView textview = mDialogText.get();
            if (textview != null) {
                // The percentage is shown only once it is above 0; before that, the text set in
                // onShowLoading stays.
                int p = progress.getProgressPercentInt();
                if (p > 0) {
                    textview.setText("正在执行操作..." + p + "%");
                }
            }
        }

    }

    /**
     * Has the same dialog, guard and retry structure as OnlineLoader. It requests an order number
     * for the amount still owed and, on status 0, stores the order number and opens
     * PaymentNewActivity.
     */
    private static class getOrderNoLoader extends ApiRequestSocketUiCallback.UiCallback<SimpleOrderNoResult> implements Available {

        private WeakReference<UserPaymentPlanActivityActivity> mActivityRef;

        private FreeDialog mDialog;
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;

        private boolean mIsLoading;
        private boolean mIsLoadSuccess;

        public getOrderNoLoader(UserPaymentPlanActivityActivity supportActivity) {
            setFlagShow(7);
            mActivityRef = new WeakReference<UserPaymentPlanActivityActivity>(supportActivity);
        }

        private UserPaymentPlanActivityActivity getPerfectInformationActivity() {
            return mActivityRef == null ? null : mActivityRef.get();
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

        private void notifyLoadEnd(boolean isSuccess) {
            Dialog dlg;
            synchronized (this) {
                if (!mIsLoading) {
                    throw new IllegalStateException("已经加载结束或者尚未开始");
                }
                mIsLoadSuccess = isSuccess;
                mIsLoading = false;
                dlg = mDialog;
                mDialog = null;
                mDialogText = null;
                mDialogBtnRetry = null;
            }
            if (dlg.isShowing()) {
                dlg.dismiss();
            }
        }

        private void load() {
            mDialog = new FreeDialog(mActivityRef.get(), R.layout.house_list_dialog_load_cityarea) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    TextView dialogText = (TextView) findViewByID(R.id.text);
                    dialogText.setText("提示");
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

        private void startAssestApi() {
            // Runs from the dialog's onCreate, so the retry button reference is already set.
            mDialogBtnRetry.get().setVisibility(View.GONE);
            UserPaymentPlanActivityActivity activity = getPerfectInformationActivity();
            if (activity != null) {
                UserPublishRentalCouponsGetOrderNoApi api = new UserPublishRentalCouponsGetOrderNoApi(this);
                //用户ID
                api.setUserId(activity.mData.getUserData().getLoginUser(false).userId);
                //房东Id
                api.setPlanId(activity.mLandlordEntity.planId);
                //租房券
                if (!EmptyUtil.isEmpty(activity.mCouponDetailEntry)) {
                    api.setCouponCode(activity.mCouponDetailEntry.couponCode);
                }
                // The recharge price is the owed amount last worked out, and the will-pay
                // price is the full rent typed in.
                api.setRechargePrice(activity.mInfoData.friendPrice + "");
                api.setWillPayPrice(activity.mInfoData.mPriceStr);
                api.execute(this);
            }
        }

        @Override
        public boolean isAvailable() {
            UserPaymentPlanActivityActivity activity = mActivityRef.get();
            // As in OnlineLoader, responses after notifyLoadEnd are dropped because the dialog
            // reference has been cleared.
            return activity != null && activity.isAvailable() && mDialog != null;
        }

        @Override
        protected void onShowEnd(ApiResponse<SimpleOrderNoResult> response, Exception exception, SocketApiResponse.SARespFrom from) {
            if (ExceptionUtil.isNetworkException(exception)) {
                TextView textview = mDialogText.get();
                View viewBtnRetry = mDialogBtnRetry.get();
                if (textview != null && viewBtnRetry != null) {
                    textview.setText("网络错误\n解决问题后点击重试");
                    viewBtnRetry.setVisibility(View.VISIBLE);
                }
            } else {
                UserPaymentPlanActivityActivity activity = getPerfectInformationActivity();
                if (activity != null) {
                    if (response != null) {
                        if (response.getStatusCode() == 0) {
                            // The stored order number is what payBackPage later passes to the
                            // success screen.
                            activity.mInfoData.orderNo = response.getEntity().result.orderNo;
                            // The amount to pay comes from the response's price string, not from
                            // the amount owed computed on this screen.
                            PaymentNewActivity.open(activity, activity.mInfoData.orderNo, "支付房租", Float.parseFloat(response.getEntity().result.price), true);
                        } else if (response.getStatusCode() == -7) {
                            Toast.makeText(activity, " 房东未注册", Toast.LENGTH_SHORT).show();
                        } else if (response.getStatusCode() == -2) {
                            Toast.makeText(activity, "房东没有可用的房源", Toast.LENGTH_SHORT).show();
                        } else if (response.getStatusCode() == -1002) {
                            // 不提示
                        } else if (response.getStatusCode() == -8) {
                            Toast.makeText(activity, "不能对自己使用租房补贴", Toast.LENGTH_SHORT).show();
                        } else if (response.getStatusCode() == -2006) {
                            Toast.makeText(activity, "验证码输入有误", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(activity, "请检查您填入的信息", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(activity, "请检查您填入的信息", Toast.LENGTH_SHORT).show();
                    }
                    // As in OnlineLoader, any response that arrives without an exception ends the
                    // load and closes the dialog.
                    notifyLoadEnd(exception == null ? true : false);
                }
            }
        }

        @Override
        protected void onShowLoading(ApiResponse<SimpleOrderNoResult> response, Exception exception, SocketApiResponse.SARespFrom from) {
            TextView textview = mDialogText.get();
            if (textview != null) {
                textview.setText("正在执行操作...");
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<SimpleOrderNoResult> response, ProgressInfo progress, Exception exception, SocketApiResponse.SARespFrom from) {
            TextView textview = mDialogText.get();
            if (textview != null) {
                int p = progress.getProgressPercentInt();
                if (p > 0) {
                    textview.setText("正在执行操作..." + p + "%");
                }
            }
        }

    }

    /**
     * 获取成功，付款成功，回退至页面
     */
    private void payBackPage() {
        // Uses the order number from getOrderNoLoader; after OnlineLoader's direct success it is
        // still null, but that path opens the success screen on its own.
        RentalCouponsUsedSuccessfulActivity.open(getContext(), mInfoData.orderNo, mLandlordEntity.accountType);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        User user = mData.getUserData().getLoginUser(false);
        if (user != null && user.userPayResp == 0) {
            Logx.d("UserRechargeKBActivity#onRestart 微信支付：user not is null && userPayResp is 0");
            payBackPage();
        }
    }
}
