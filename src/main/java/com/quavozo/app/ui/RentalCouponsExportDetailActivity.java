/*
 * Shows the detail of one rental subsidy transfer-out record. open passes a trade log id and an
 * amount string as extras, the screen asks the server for the record, and it fills a layout with
 * the answer. onCreateSupport must build RentalInfoView before loadData, because that view holder
 * assigns mLoadingLayout and wires its retry button back to loadData. Each load makes a fresh
 * LoaderApiAvailable that stamps a new tag on the activity, so only the newest request counts as
 * available. Its LoaderApiCallback holds the activity weakly and hands the record to uploadUi,
 * which onActivityResult can also drive under request code 1.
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
import com.quavozo.app.api.impl.RentalCouponsExportDetailApi;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.api.impl.entity.UserExportCoupons;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.util.TextViewUtil;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.lang.WeakAvailable;
import support.vx.lang.WeakObject;
import support.vx.util.EmptyUtil;

public class RentalCouponsExportDetailActivity extends SupportActivity {

    /**
     * Intent extra keys: open writes them and onCreateSupport reads them, so changing one side
     * alone breaks the hand-off.
     */
    private static final String EXTRA_TRADE_LOG_ID = "extra_tradeLog_id";
    private static final String EXTRA_CONPONS = "extra_conpons";

    private MainData mData = (MainData) MainData.getInstance();
    private SupportBar mSupportBar;
    private RentalInfoView mUserWithdrawInfoView;
    /**
     * Record currently on screen; a successful load or onActivityResult sets it, and only uploadUi
     * reads it.
     */
    private UserExportCoupons mUserExportCoupons;
    private LoadingLayout mLoadingLayout;
    /**
     * Read from the intent with default 0 when the extra is absent, and sent to the API as-is.
     */
    private int mTradeLogId;
    /**
     * Identity token of the newest LoaderApiAvailable; every loadData overwrites it, so older
     * requests stop matching.
     */
    private Object mTag;
    /**
     * Amount text from the caller; it is shown with 元 appended and is not taken from the server
     * record.
     */
    private String mConpons;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        mTradeLogId = getIntent().getIntExtra(EXTRA_TRADE_LOG_ID, 0);
        mConpons = getIntent().getStringExtra(EXTRA_CONPONS);
        // The layout must be set before RentalInfoView is built, since its lookups search this
        // content view.
        setContentView(R.layout.activity_rental_coupons_export_detail);
        mSupportBar = new SupportBar(getContext());
        mSupportBar.getTitle().setText("租房补贴转出详情");
        // Must come before loadData, because this constructor assigns mLoadingLayout and loadData
        // uses it at once.
        mUserWithdrawInfoView = new RentalInfoView();
        loadData();
    }

    /**
     * Entry point for other screens: both values travel as intent extras, and the caller's context
     * starts the activity.
     */
    public static void open(Context context, int tradeLogId,String conpons) {
        Intent intent = new Intent(context, RentalCouponsExportDetailActivity.class);
        intent.putExtra(EXTRA_TRADE_LOG_ID, tradeLogId);
        intent.putExtra(EXTRA_CONPONS, conpons);
        context.startActivity(intent);
    }

    /**
     * Shows the loading state, then requests the record for mTradeLogId on behalf of the logged-in
     * user; the answer arrives in LoaderApiCallback.onShowEnd. The retry button calls this too.
     */
    private void loadData() {
        mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading);
        User user = mData.getUserData().getLoginUser(false);
        // Building the availability object replaces mTag, so a request from an earlier call, such
        // as one still pending when retry is pressed, no longer reports itself available.
        RentalCouponsExportDetailApi api = new RentalCouponsExportDetailApi(new LoaderApiAvailable(this));
        api.setTradeLogId(mTradeLogId);
        api.setUserId(user.userId);
        api.execute(new LoaderApiCallback(this));
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with RESULT_OK is handled; any other result leaves the screen
        // unchanged.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // The field is overwritten even when the returned object is empty, but the screen is
            // redrawn only for a non-empty one.
            mUserExportCoupons = (UserExportCoupons) mData.getTmpMemoryData().removeIntentObject(data, "plot_info");
            if (!EmptyUtil.isEmpty(mUserExportCoupons)) {
                uploadUi();
            }
        }
    }

    /**
     * Copies mUserExportCoupons into the views and expects it to be non-null. Exactly one payout
     * panel ends visible: receiveType 0 shows the Alipay panel, 1 shows the bank-card panel, and
     * any other value, e.g. 2 or -1, shows the third panel.
     */
    private void uploadUi() {
        mUserWithdrawInfoView.LandlordDetails.setVisibility(View.VISIBLE);
        mUserWithdrawInfoView.conpons.setText(mConpons + "元");
        mUserWithdrawInfoView.createTime.setText(mUserExportCoupons.getTime());
        mUserWithdrawInfoView.accountTypeName.setText(mUserExportCoupons.getAccountTypeName());
        // The description row is hidden for empty text and shown otherwise, so a redraw with new
        // data also restores a row that was hidden earlier.
        if (EmptyUtil.isEmpty(mUserExportCoupons.desc)){
            mUserWithdrawInfoView.descView.setVisibility(View.GONE);
        }else{
            mUserWithdrawInfoView.descView.setVisibility(View.VISIBLE);
            mUserWithdrawInfoView.desc.setText(mUserExportCoupons.desc);
        }

        if (mUserExportCoupons.receiveType == 0) {
            mUserWithdrawInfoView.zfbView.setVisibility(View.VISIBLE);
            mUserWithdrawInfoView.bankView.setVisibility(View.GONE);
            mUserWithdrawInfoView.kyjView.setVisibility(View.GONE);
            mUserWithdrawInfoView.zfbName.setText(mUserExportCoupons.realName);
            mUserWithdrawInfoView.zfbId.setText(mUserExportCoupons.alipayAccount);
        } else if (mUserExportCoupons.receiveType == 1) {
            mUserWithdrawInfoView.zfbView.setVisibility(View.GONE);
            mUserWithdrawInfoView.bankView.setVisibility(View.VISIBLE);
            mUserWithdrawInfoView.kyjView.setVisibility(View.GONE);
            // The card number goes through TextViewUtil.bankCardNumAddApace before display; the
            // other bank fields are shown verbatim.
            mUserWithdrawInfoView.accountId.setText(TextViewUtil.bankCardNumAddApace(mUserExportCoupons.cardNumber));
            mUserWithdrawInfoView.accountName.setText(mUserExportCoupons.realName);
            mUserWithdrawInfoView.cityName.setText(mUserExportCoupons.cityName);
            mUserWithdrawInfoView.bankName.setText(mUserExportCoupons.bankName);
            mUserWithdrawInfoView.subBankName.setText(mUserExportCoupons.branchBankName);
        } else {
            mUserWithdrawInfoView.zfbView.setVisibility(View.GONE);
            mUserWithdrawInfoView.bankView.setVisibility(View.GONE);
            mUserWithdrawInfoView.kyjView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Receives the load result. It keeps only a weak reference, so a pending request does not hold
     * the activity, and a result that arrives after the activity is gone is dropped.
     */
    private static class LoaderApiCallback extends ApiRequestSocketUiCallback.UiCallback<UserExportCoupons> {
        private WeakObject<RentalCouponsExportDetailActivity> mActivity;

        public LoaderApiCallback(RentalCouponsExportDetailActivity activity) {
            mActivity = WeakObject.create(activity);
            setFlagShow(7);
        }

        private RentalCouponsExportDetailActivity getRentalCouponsUsedDetailActivity() {
            return mActivity == null ? null : mActivity.get();
        }

        @Override
        protected void onShowEnd(ApiResponse<UserExportCoupons> result, Exception exception, SocketApiResponse.SARespFrom from) {
            RentalCouponsExportDetailActivity activity = getRentalCouponsUsedDetailActivity();
            if (activity != null) {
                // Success needs status code 0 plus a non-null entity and payload; every other
                // outcome, with or without an exception, ends in the failed state.
                if (result != null && result.getStatusCode() == 0) {
                    if (result.getEntity() == null || result.getEntity().result == null) {
                        activity.mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                    } else {
                        activity.mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
                        // Stored before uploadUi runs, because uploadUi reads the field and takes
                        // no parameter.
                        activity.mUserExportCoupons = result.getEntity().result;
                        activity.uploadUi();
                    }
                } else if (exception != null) {
                    activity.mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                } else {
                    activity.mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                }
            }
        }
    }

    /**
     * Availability check handed to the API. Each instance owns a fresh tag and writes it into the
     * activity on construction, so at most one instance, the newest, matches.
     */
    private static class LoaderApiAvailable extends WeakAvailable {
        private Object mTag = new Object();

        public LoaderApiAvailable(RentalCouponsExportDetailActivity activity) {
            super(activity);
            activity.mTag = mTag;
        }

        @Override
        public boolean isAvailable() {
            // Available only while the base check passes, the weak target still resolves to the
            // activity, and its tag is still the activity's current one. For example, after two
            // loads the first instance's tag differs, so it returns false.
            if (super.isAvailable()) {
                RentalCouponsExportDetailActivity activity = (RentalCouponsExportDetailActivity) getObject();
                return activity != null && mTag == activity.mTag;
            }
            return false;
        }
    }

    /**
     * Non-static inner class, so it can call the activity's view lookups and assign the activity's
     * mLoadingLayout.
     */
    public class RentalInfoView {
        private TextView conpons;
        private TextView createTime;
        private View kyjView;
        private View zfbView;
        private View bankView;
        private TextView accountTypeName;
        private TextView zfbName;
        private TextView zfbId;
        private TextView accountId;
        private TextView accountName;
        private TextView cityName;
        private TextView bankName;
        private TextView subBankName;
        private TextView kyjId;
        private View descView;
        private TextView desc;
        private View LandlordDetails;

        public RentalInfoView() {
            initView();
        }

        /**
         * Looks up every view once; the activity's content view must already be set.
         */
        public void initView() {
            conpons = (TextView) findViewByID(R.id.conpons);
            createTime = (TextView) findViewByID(R.id.time);
            kyjView = findViewByID(R.id.kyjView);
            zfbView = findViewByID(R.id.zfbView);
            bankView = findViewByID(R.id.bankView);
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
            mLoadingLayout = (LoadingLayout) findViewByID(R.id.loading_layout);
            // Retry reruns loadData, which issues a new tag and so supersedes any request still in
            // flight.
            mLoadingLayout.setRetryListener(new LoadingLayout.OnRetryListener() {
                @Override
                public void retry() {
                    loadData();
                }
            });
        }

    }
}
