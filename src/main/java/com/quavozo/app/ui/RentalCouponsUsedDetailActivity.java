/*
 * Shows how a rental subsidy was used for one trade. open puts bank id, trade log id, coupon
 * amount text, order number and pay flag into the intent, and onCreateSupport reads them back,
 * binds views through RentalInfoView and calls loadData. loadData sends RentalCouponsUsedDetailApi
 * for the logged-in user, and LoaderApiCallback stores the returned LandlordEntity and calls
 * uploadUi, which fills the views and shows one of three account sections chosen by accountType.
 * LoaderApiAvailable ties each request to a tag stored on the activity, so only the most recently
 * started request counts as available. onActivityResult can also supply a LandlordEntity for
 * request code 1 and redraw with it.
 */
package com.quavozo.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.RentalCouponsUsedDetailApi;
import com.quavozo.app.api.impl.entity.LandlordEntity;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.util.RentMoneyUtil;
import com.quavozo.app.util.TextViewUtil;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.lang.WeakAvailable;
import support.vx.lang.WeakObject;
import support.vx.util.EmptyUtil;

public class RentalCouponsUsedDetailActivity extends SupportActivity {

    /**
     * Intent keys shared by open and onCreateSupport; both sides must use the same constants for
     * the values to arrive.
     */
    private static final String EXTRA_BANKID = "extra_bankid";
    private static final String EXTRA_TRADE_LOG_ID = "extra_tradeLog_id";
    private static final String EXTRA_CONPONS = "extra_conpons";
    private static final String EXTRA_ORDERNO = "extra_orderno";
    private static final String EXTRA_PAY_STATUS = "extra_pay_status";
    private RentalInfoView mUserWithdrawInfoView;
    private MainData mData = (MainData) MainData.getInstance();
    private SupportBar mSupportBar;
    /**
     * Token of the latest LoaderApiAvailable; each new request overwrites it, which makes earlier
     * requests report themselves unavailable.
     */
    private Object mTag;

    private LoadingLayout mLoadingLayout;

    /**
     * Both fall back to 0 when the starting intent carries no such extra.
     */
    private int mBankId, mTradeLogId;
    private String mConpons, mOrderNo;
    // 展示详情
    private LandlordEntity mLandlordEntity;
    private boolean mIsPay;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        mBankId = getIntent().getIntExtra(EXTRA_BANKID, 0);
        mTradeLogId = getIntent().getIntExtra(EXTRA_TRADE_LOG_ID, 0);
        mConpons = getIntent().getStringExtra(EXTRA_CONPONS);
        mOrderNo = getIntent().getStringExtra(EXTRA_ORDERNO);
        // Defaults to true when the extra is absent; when false, uploadUi leaves the three
        // paid-amount fields empty.
        mIsPay = getIntent().getBooleanExtra(EXTRA_PAY_STATUS, true);

        setContentView(R.layout.activity_rental_coupons_used_detail);
        mSupportBar = new SupportBar(getContext());
        mSupportBar.getTitle().setText("租房补贴使用详情");

        // The constructor binds every view and assigns mLoadingLayout, so it has to run before
        // loadData, which uses that layout immediately.
        mUserWithdrawInfoView = new RentalInfoView();
        loadData();
    }

    /**
     * Shorthand for the six-argument open with the pay flag set to true.
     */
    public static void open(Context context, int bankId, int tradeLogId, String conpons, String orderno) {
        RentalCouponsUsedDetailActivity.open(context, bankId, tradeLogId, conpons, orderno, true);
    }
    public static void open(Context context, int bankId, int tradeLogId, String conpons, String orderno,boolean ispay) {
        Intent intent = new Intent(context, RentalCouponsUsedDetailActivity.class);
        intent.putExtra(EXTRA_BANKID, bankId);
        intent.putExtra(EXTRA_TRADE_LOG_ID, tradeLogId);
        intent.putExtra(EXTRA_CONPONS, conpons);
        intent.putExtra(EXTRA_ORDERNO, orderno);
        intent.putExtra(EXTRA_PAY_STATUS, ispay);
        context.startActivity(intent);
    }

    /**
     * Also called by the retry listener. Creating a new LoaderApiAvailable replaces mTag, so a
     * still-running earlier request stops counting as available and only this one's response is
     * applied.
     */
    private void loadData() {
        mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading);// 加载中
        User user = mData.getUserData().getLoginUser(false);
        RentalCouponsUsedDetailApi rentalCouponsUsedDetailApi = new RentalCouponsUsedDetailApi(new LoaderApiAvailable(this));
        rentalCouponsUsedDetailApi.setBankId(mBankId);
        rentalCouponsUsedDetailApi.setUserId(user.userId);
        rentalCouponsUsedDetailApi.setOrderNo(mOrderNo);
        rentalCouponsUsedDetailApi.setTradeLogId(mTradeLogId);
        rentalCouponsUsedDetailApi.execute(new LoaderApiCallback(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        if (requestCode == 1 && resultCode == RESULT_OK) {
            // The entity is taken out of the temporary memory store using the key "plot_info" from
            // the result intent; the page redraws only when something non-empty comes back.
            mLandlordEntity = (LandlordEntity) mData.getTmpMemoryData().removeIntentObject(data, "plot_info");

            if (!EmptyUtil.isEmpty(mLandlordEntity)) {
                uploadUi();

            }
        }
    }

    /**
     * Requires mLandlordEntity to be set, and mConpons to be non-null whenever mIsPay is true.
     * Example: mConpons "1,200" loses its commas to "1200" and is parsed to 1200.0f for
     * getCouponsPay; that result is formatted through RentMoneyUtil.addComma3 and "元" is appended.
     */
    private void uploadUi() {
        // 优惠券
        mUserWithdrawInfoView.LandlordDetails.setVisibility(View.VISIBLE);
        // The coupon text is shown as it was passed in, plus "元", whatever the pay flag.
        mUserWithdrawInfoView.conpons.setText(mConpons + "元");
        mUserWithdrawInfoView.usedConpons.setText(mIsPay?(RentMoneyUtil.addComma3(mLandlordEntity.getCouponsPay(Float.parseFloat(mConpons.replace(",","")))) + "元"):"");
        mUserWithdrawInfoView.usedAmount.setText(mIsPay?(RentMoneyUtil.addComma3(mLandlordEntity.otherPayMoney) + "元"):"");
        mUserWithdrawInfoView.payName.setText("使用" + mLandlordEntity.getPayType() + "：");
        mUserWithdrawInfoView.usedCouponAmount.setText(mIsPay?(RentMoneyUtil.addComma3(mLandlordEntity.couponPrice) + "元"):"");

        mUserWithdrawInfoView.friendName.setText(mLandlordEntity.friendName);
        mUserWithdrawInfoView.friendMobile.setText(mLandlordEntity.friendMobile);
        mUserWithdrawInfoView.friendAddress.setText(mLandlordEntity.friendAddress);
        // Province, city and area names are joined with no separator between them.
        mUserWithdrawInfoView.friendArea.setText(mLandlordEntity.friendProvinceName + mLandlordEntity.friendCityName + mLandlordEntity.friendAreaName);

        mUserWithdrawInfoView.houseApart.setText(mLandlordEntity.houseApart);
        mUserWithdrawInfoView.housePrice.setText(mLandlordEntity.rentPrice + "元");

        mUserWithdrawInfoView.accountTypeName.setText(mLandlordEntity.getAccountTypeName());

        // The description section is hidden entirely when desc is empty, rather than showing a
        // blank line.
        if (EmptyUtil.isEmpty(mLandlordEntity.desc)) {
            mUserWithdrawInfoView.descView.setVisibility(View.GONE);
        } else {
            mUserWithdrawInfoView.descView.setVisibility(View.VISIBLE);
            mUserWithdrawInfoView.desc.setText(mLandlordEntity.desc);
        }

        // accountType 0 shows the Alipay section, 1 the bank-card section, and any other value the
        // platform-balance section; each branch makes exactly one of the three visible.
        if (mLandlordEntity.accountType == 0) { // 支付宝
            mUserWithdrawInfoView.zfbView.setVisibility(View.VISIBLE);
            mUserWithdrawInfoView.bankView.setVisibility(View.GONE);
            mUserWithdrawInfoView.kyjView.setVisibility(View.GONE);

            mUserWithdrawInfoView.zfbName.setText(mLandlordEntity.accountName);
            mUserWithdrawInfoView.zfbId.setText(mLandlordEntity.accountId);
        } else if (mLandlordEntity.accountType == 1) { // 银行卡
            mUserWithdrawInfoView.zfbView.setVisibility(View.GONE);
            mUserWithdrawInfoView.bankView.setVisibility(View.VISIBLE);
            mUserWithdrawInfoView.kyjView.setVisibility(View.GONE);

            // The card number goes through TextViewUtil.bankCardNumAddApace before display instead
            // of being shown raw.
            mUserWithdrawInfoView.accountId.setText(TextViewUtil.bankCardNumAddApace(mLandlordEntity.accountId));
            mUserWithdrawInfoView.accountName.setText(mLandlordEntity.accountName);
            mUserWithdrawInfoView.cityName.setText(mLandlordEntity.getBankCityName());
            mUserWithdrawInfoView.bankName.setText(mLandlordEntity.bankName);
            mUserWithdrawInfoView.subBankName.setText(mLandlordEntity.subBankName);
        } else { // 平台账户余额
            mUserWithdrawInfoView.zfbView.setVisibility(View.GONE);
            mUserWithdrawInfoView.bankView.setVisibility(View.GONE);
            mUserWithdrawInfoView.kyjView.setVisibility(View.VISIBLE);

            mUserWithdrawInfoView.kyjId.setText(mLandlordEntity.accountName);
        }
    }

    /**
     * Inner, non-static class so it can use the activity's findViewByID and write the activity's
     * mLoadingLayout field.
     */
    @SuppressWarnings("AccessStaticViaInstance")
    public class RentalInfoView {
        private TextView conpons;// 优惠券
        private TextView usedConpons;// 已使用优惠券
        private TextView usedAmount;// 已使用金额
        private TextView payName;// 付款方式
        private TextView usedCouponAmount;// 使用优惠券金额
        private TextView friendName;//姓名
        private View kyjView;//平台账户布局
        private TextView kyjId;//平台账户
        private View zfbView;//支付宝信息
        private TextView zfbName;//支付宝姓名
        private TextView zfbId;//支付宝ID
        private View bankView;//银行信息
        private TextView accountId;//// 银行卡号
        private TextView accountName;//// 开户人姓名
        private TextView cityName;//城市
        private TextView bankName;// 抵换卡名称
        private TextView subBankName;// 抵换卡支行名称
        private TextView friendMobile;//联系电话
        private TextView friendArea;//区域
        private TextView friendAddress;// 地址
        private TextView houseApart;//房间号：
        private TextView housePrice;//租金
        private TextView accountTypeName;//账户类型
        private View descView;//“合租说明”布局
        private TextView desc;// 合租说明
        private View LandlordDetails;//房东介绍信息布局

        public RentalInfoView() {
            initView();
        }

        public void initView() {
            conpons = (TextView) findViewByID(R.id.conpons);
            usedConpons = (TextView) findViewByID(R.id.usedConpons);
            usedAmount = (TextView) findViewByID(R.id.usedAmount);
            payName = (TextView) findViewByID(R.id.payName);
            usedCouponAmount = (TextView) findViewByID(R.id.usedCouponAmount);
            friendName = (TextView) findViewByID(R.id.friendName);
            kyjView = findViewByID(R.id.kyjView);
            zfbView = findViewByID(R.id.zfbView);
            bankView = findViewByID(R.id.bankView);
            friendMobile = (TextView) findViewByID(R.id.friendMobile);
            friendArea = (TextView) findViewByID(R.id.friendArea);
            friendAddress = (TextView) findViewByID(R.id.friendAddress);
            houseApart = (TextView) findViewByID(R.id.houseApart);
            housePrice = (TextView) findViewByID(R.id.housePrice);
            accountTypeName = (TextView) findViewByID(R.id.accountTypeaName);
            zfbName = (TextView) findViewByID(R.id.zfbName);
            zfbId = (TextView) findViewByID(R.id.zfbId);
            accountId = (TextView) findViewByID(R.id.accountId);
            accountName = (TextView) findViewByID(R.id.accountName);
            cityName = (TextView) findViewByID(R.id.cityName);
            bankName = (TextView) findViewByID(R.id.bankName);
            subBankName = (TextView) findViewByID(R.id.subBankName);
            kyjId = (TextView) findViewByID(R.id.kyjId);
            descView = findViewById(R.id.descView);
            desc = (TextView) findViewByID(R.id.desc);
            LandlordDetails = findViewByID(R.id.LandlordDetails);
            // This is where the activity's mLoadingLayout gets its value; the retry listener
            // reloads through loadData, which also renews the request tag.
            mLoadingLayout = (LoadingLayout) findViewByID(R.id.loading_layout);
            mLoadingLayout.setRetryListener(new LoadingLayout.OnRetryListener() {

                @Override
                public void retry() {
                    loadData();
                }
            });
        }
    }

    /**
     * Keeps the activity only in a WeakObject; if the activity is gone when the response arrives,
     * nothing is touched.
     */
    private static class LoaderApiCallback extends ApiRequestSocketUiCallback.UiCallback<LandlordEntity> {
        private WeakObject<RentalCouponsUsedDetailActivity> mActivity;

        public LoaderApiCallback(RentalCouponsUsedDetailActivity activity) {
            mActivity = WeakObject.create(activity);
            setFlagShow(7);
        }

        private RentalCouponsUsedDetailActivity getRentalCouponsUsedDetailActivity() {
            return null == mActivity ? null : mActivity.get();
        }

        @Override
        protected void onShowEnd(ApiResponse<LandlordEntity> response, Exception exception, SocketApiResponse.SARespFrom from) {
            RentalCouponsUsedDetailActivity activity = getRentalCouponsUsedDetailActivity();

            if (null != activity) {
                if (null != response && response.getStatusCode() == 0) {
                    if (null != response.getEntity() && null != response.getEntity().result) {
                        activity.mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
                        activity.mLandlordEntity = response.getEntity().result;
                        activity.uploadUi();
                    } else {
                        activity.mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                    }
                } else {
                    if (exception != null) {
                        activity.mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                    } else {
                        activity.mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                    }
                }
            }


        }

    }

    /**
     * On construction it writes a fresh tag into the activity. isAvailable is true only when the
     * WeakAvailable base reports the activity available and the activity still holds this same
     * tag. Example: after a retry, request B's tag replaces A's, so A's isAvailable turns false.
     */
    private static class LoaderApiAvailable extends WeakAvailable {
        private Object mTag = new Object();

        public LoaderApiAvailable(RentalCouponsUsedDetailActivity activity) {
            super(activity);
            activity.mTag = mTag;
        }

        @Override
        public boolean isAvailable() {
            if (super.isAvailable()) {
                RentalCouponsUsedDetailActivity activity = (RentalCouponsUsedDetailActivity) getObject();
                return null != activity && mTag == activity.mTag;
            }
            return false;
        }
    }

}
