/*
 * Shows the details of one rental coupon and lets the user ask for a refund of it. open() passes
 * the coupon code and an activity id as extras, and onCreateSupport reads them before it sends the
 * details request. RecommendHouseCallback and RefundCallback each hold the screen only through a
 * WeakReference. On success, onRecommendHouseCallbackEnd fills the views through updateUi. A
 * confirmed refund runs RefundCallback, which reloads the details when the server accepts the
 * refund.
 */
package com.quavozo.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.AppUpgradeReceivedException;
import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.RentVoucherDeatilsApi;
import com.quavozo.app.api.impl.RentVoucherRefundApi;
import com.quavozo.app.api.impl.entity.LandlordEntity;
import com.quavozo.app.api.impl.entity.RentalCouponDetailEntry;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.util.DateUtil;
import com.quavozo.app.util.TextViewUtil;
import com.quavozo.app.util.ToastUtil;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;

import java.lang.ref.WeakReference;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.util.ExceptionUtil;
import support.vx.widget.FreeDialog;
import support.vx.widget.swipe.SwipeRefreshLayout;

/**
 * Implements OnClickListener for the two expand toggles and the refund button, and
 * OnRefreshListener so a pull-to-refresh gesture reloads the coupon.
 */
public class RentVouchersDetailsActivity extends SupportActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    private TextView tv_refund;
    private TextView tv_look_user_detail;
    private View ll_refund;
    private View ll_look_user_detail;
    private TextView tv_apply_user_time;
    private TextView tv_rent_vouchers;
    private TextView tv_house_number;
    private TextView tv_explain;
    private TextView tv_add_explain;
    private View ll_add_explain;
    private SupportBar mSupportBar;
    private TextView tv_landlord_name, tv_landlord_phone, tv_house_address, tv_collection_mode, tv_landlord_account;
    /**
     * Created anew on each refund tap and kept here so the confirm listener can dismiss it.
     */
    private PictuerDialog mDialog;
    private TextView tv_rent_vouchers_money, createTime, activityTime, endTime, price, couponName, useState;
    private View coupons_list_right, coupons_list_left;
    /**
     * Reached by both static callbacks through their weak activity reference.
     */
    private LoadingLayout mLoadingLayout;
    private SwipeRefreshLayout mRefreshLayout;
    /**
     * Shared singleton that supplies the logged-in user id for both the details and refund
     * requests.
     */
    private MainData mData = (MainData) MainData.getInstance();
    /**
     * Set only by updateUi, from the coupon's real price with any ".0000" suffix removed, and
     * shown in the refund confirmation text.
     */
    private String realprice;
    /**
     * Comes from the "couponCode" extra and identifies the coupon in both the details and the
     * refund requests.
     */
    private String couponCode;

    /**
     * The order matters: mSupportBar must exist before getIntentData sets its title, and initView
     * must bind the views before setClick and loadData use them.
     */
    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activicty_rent_vouchers_details);
        mSupportBar = new SupportBar(this);
        // Placeholder title that stays in place when the activity has no intent.
        mSupportBar.getTitle().setText("--");
        getIntentData();
        initView();
        setClick();
        loadData();
    }

    private void initView() {
        mRefreshLayout = (SwipeRefreshLayout) findViewByID(R.id.swipeRefresh);
        mRefreshLayout.setOnRefreshListener(this);
        mLoadingLayout = (LoadingLayout) findViewByID(R.id.loading_layout);
        // The retry button of the loading layout repeats the same request as the first load.
        mLoadingLayout.setRetryListener(new LoadingLayout.OnRetryListener() {
            @Override
            public void retry() {
                loadData();
            }
        });
        tv_add_explain = (TextView) findViewByID(R.id.tv_add_explain);
        ll_add_explain = findViewByID(R.id.ll_add_explain);

        tv_look_user_detail = (TextView) findViewByID(R.id.tv_look_user_detail);
        ll_look_user_detail = findViewByID(R.id.ll_look_user_detail);
        ll_refund = findViewByID(R.id.ll_refund);

        tv_apply_user_time = (TextView) findViewByID(R.id.tv_apply_user_time);
        tv_rent_vouchers = (TextView) findViewByID(R.id.tv_rent_vouchers);
        tv_landlord_name = (TextView) findViewByID(R.id.tv_landlord_name);
        tv_landlord_phone = (TextView) findViewByID(R.id.tv_landlord_phone);
        tv_house_address = (TextView) findViewByID(R.id.tv_house_address);
        tv_collection_mode = (TextView) findViewByID(R.id.tv_collection_mode);
        tv_landlord_account = (TextView) findViewByID(R.id.tv_landlord_account);
        tv_refund = (TextView) findViewByID(R.id.tv_refund);
        tv_rent_vouchers_money = (TextView) findViewByID(R.id.tv_rent_vouchers_money);


        createTime = (TextView) findViewByID(R.id.createTime);
        activityTime = (TextView) findViewByID(R.id.activityTime);
        endTime = (TextView) findViewByID(R.id.endTime);
        price = (TextView) findViewByID(R.id.price);
        couponName = (TextView) findViewByID(R.id.couponName);
        useState = (TextView) findViewByID(R.id.useState);
        coupons_list_right = findViewByID(R.id.coupons_list_right);
        coupons_list_left = findViewByID(R.id.coupons_list_left);
        tv_house_number = (TextView) findViewByID(R.id.tv_house_number);
        tv_explain = (TextView) findViewByID(R.id.tv_explain);
    }


    /**
     * Puts the loading layout in its loading state and sends the details request for couponCode.
     * The result comes back in RecommendHouseCallback.
     */
    private void loadData() {
        mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading);
        RentVoucherDeatilsApi api = new RentVoucherDeatilsApi(this);
        api.setUserId(mData.getUserData().getLoginUser(false).userId);
        api.setCouponCode(couponCode);
        api.execute(new RecommendHouseCallback(this));
    }

    private void getIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            couponCode = intent.getStringExtra("couponCode");
            String activieId = intent.getStringExtra("activieId");
            // An activity id of "107" selects the first title and every other value selects the
            // second. updateUi tests the coupon's own activeId against the same value.
            if ("107".equals(activieId)) {
                mSupportBar.getTitle().setText("闪租券详情");
            } else {
                mSupportBar.getTitle().setText("租房券详情");
            }
        }
    }

    private void setClick() {
        tv_add_explain.setOnClickListener(this);
        tv_look_user_detail.setOnClickListener(this);
        tv_refund.setOnClickListener(this);
    }


    /**
     * Both expand rows work the same way: each tap flips the panel between GONE and VISIBLE and
     * swaps the arrow drawable to match.
     */
    @Override
    public void onClick(View v) {
        Drawable minimumD;
        switch (v.getId()) {
            case R.id.tv_look_user_detail:
                if (ll_look_user_detail.getVisibility() == View.GONE) {
                    ll_look_user_detail.setVisibility(View.VISIBLE);
                    minimumD = getResources().getDrawable(R.drawable.ic_fight_rent_pull_to);
                } else {
                    ll_look_user_detail.setVisibility(View.GONE);
                    minimumD = getResources().getDrawable(R.drawable.arrow_gray_image);
                }
                // setCompoundDrawables draws with the drawable's own bounds, so they are set to
                // its minimum size first or the arrow would not appear.
                minimumD.setBounds(0, 0, minimumD.getMinimumWidth(), minimumD.getMinimumHeight());
                tv_look_user_detail.setCompoundDrawables(null, null, minimumD, null);
                break;
            case R.id.tv_add_explain:
                if (ll_add_explain.getVisibility() == View.GONE) {
                    ll_add_explain.setVisibility(View.VISIBLE);

                    minimumD = getResources().getDrawable(R.drawable.ic_fight_rent_pull_to);
                } else {
                    ll_add_explain.setVisibility(View.GONE);
                    minimumD = getResources().getDrawable(R.drawable.arrow_gray_image);
                }
                minimumD.setBounds(0, 0, minimumD.getMinimumWidth(), minimumD.getMinimumHeight());
                tv_add_explain.setCompoundDrawables(null, null, minimumD, null);

                break;
            case R.id.tv_refund:
                // The confirmation message includes realprice, which updateUi sets from the last
                // loaded coupon.
                mDialog = new PictuerDialog("确定要退款吗？", "退款时只能退给您支付金额（即" + realprice + "元），金额将退还到您的安居宝余额中，确定要执行此操作吗？", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Switches to the loading state until RefundCallback sets the final
                        // status. The dialog closes right after the request is sent.
                        mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading);
                        RentVoucherRefundApi api = new RentVoucherRefundApi(RentVouchersDetailsActivity.this);
                        api.setUserId(mData.getUserData().getLoginUser(false).userId);
                        api.setCouponCode(couponCode);
                        api.execute(new RefundCallback(RentVouchersDetailsActivity.this));
                        mDialog.dismiss();
                    }
                });
                mDialog.show();

                break;

        }
    }

    /**
     * Handles the details response. Being static and holding only a weak reference, it does not
     * keep a finished activity alive while the request is pending.
     */
    private static class RecommendHouseCallback extends ApiRequestSocketUiCallback.UiCallback<LandlordEntity> {
        private WeakReference<RentVouchersDetailsActivity> mActivityRef;

        public RecommendHouseCallback(RentVouchersDetailsActivity activity) {
            mActivityRef = new WeakReference<RentVouchersDetailsActivity>(activity);
            // The flag value is passed through unchanged to the base callback.
            setFlagShow(4);
        }

        private RentVouchersDetailsActivity getMainFragment() {
            return mActivityRef.get();
        }

        @Override
        protected void onShowEnd(ApiResponse<LandlordEntity> response, Exception exception,
                                 SocketApiResponse.SARespFrom from) {
            // An upgrade notice ends handling at once, with no refresh or status change.
            if (exception instanceof AppUpgradeReceivedException) {
                return;
            }

            RentVouchersDetailsActivity activity = getMainFragment();
            if (activity == null) {
                return;
            }
            // Stops the pull-to-refresh spinner whatever the outcome.
            activity.mRefreshLayout.setRefreshing(false);
            // The UI is filled in first. The status set in the branches below runs afterwards, so
            // it is the one that remains.
            activity.onRecommendHouseCallbackEnd(response, exception, from);
            if (ExceptionUtil.isNetworkException(exception)) {
                ToastUtil.showShort("网络连接失败，请重试");
                activity.mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
            } else if (response != null && response.isOk()) {
                activity.mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
            } else {
                activity.mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);

                Toast.makeText(activity, "加载失败！", Toast.LENGTH_SHORT).show();
            }

        }

    }

    /**
     * Handles the refund response, holding the activity only weakly like RecommendHouseCallback.
     */
    private static class RefundCallback extends ApiRequestSocketUiCallback.UiCallback<LandlordEntity> {
        private WeakReference<RentVouchersDetailsActivity> mActivityRef;

        public RefundCallback(RentVouchersDetailsActivity activity) {
            mActivityRef = new WeakReference<RentVouchersDetailsActivity>(activity);
            setFlagShow(4);
        }

        private RentVouchersDetailsActivity getMainFragment() {
            return mActivityRef.get();
        }

        @Override
        protected void onShowEnd(ApiResponse<LandlordEntity> response, Exception exception,
                                 SocketApiResponse.SARespFrom from) {
            if (exception instanceof AppUpgradeReceivedException) {
                return;
            }
            // Nothing is updated once the activity is gone; the success branch calls loadData on it.
            final RentVouchersDetailsActivity activity = getMainFragment();
            if (activity == null) {
                return;
            }
            if (ExceptionUtil.isNetworkException(exception)) {
                ToastUtil.showShort("网络连接失败，请重试");
                // On a network failure the status goes back to loading_success, so the existing
                // details stay on screen instead of the failure view.
                activity.mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
            } else if (response != null && response.isOk()) {
                ToastUtil.showShort("退费成功");

                // A successful refund reloads the coupon so its state and buttons reflect the
                // refund.
                activity.loadData();
            } else {
                activity.mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);

                Toast.makeText(activity, "加载失败！", Toast.LENGTH_SHORT).show();
            }

        }

    }

    /**
     * Fills the UI from a successful details response. With a failed or missing response, it shows
     * the failure status only when a response source was given.
     */
    public void onRecommendHouseCallbackEnd(ApiResponse<LandlordEntity> response,
                                            Exception exception, SocketApiResponse.SARespFrom from) {
        if (response == null || !response.isOk()) {
            if (from != null) {
                mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
            }
            return;
        }
        ApiResponse.Entity<LandlordEntity> entity = response.getEntity();
        // A response that is OK but has no entity or result counts as a failure.
        if (entity == null || entity.result == null) {
            mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
            return;
        }
        LandlordEntity mEquityInfo = entity.result;
        // The response timestamp, not the device clock, is used to work out the coupon's state and
        // colours.
        updateUi(mEquityInfo, entity.respTimestamp);
        mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
    }

    /**
     * Updates only the views for which the entry has data. isEntry hides the views whose values
     * are empty and never makes them visible again, so a view hidden on one load stays hidden
     * after a refresh.
     */
    private void updateUi(LandlordEntity mEquityInfo, long currentTimeMillis) {
        RentalCouponDetailEntry entry = mEquityInfo.couponInfo;
        useState.setBackgroundResource(entry.getUseStateDrawable(currentTimeMillis));
        String useStateName = entry.getUseStateName(currentTimeMillis);
        // For activity id "107" the explanation text is replaced and the house number row is
        // shown, or hidden again by isEntry when houseId is empty.
        if ("107".equals(mEquityInfo.couponInfo.activeId)) {

            tv_explain.setText(getResources().getString(R.string.flash_rent_coucher_details));
            tv_house_number.setVisibility(View.VISIBLE);
            isEntry("房源编号：", mEquityInfo.couponInfo.houseId, tv_house_number);
        }
        useState.setText(useStateName);
        // The usage-detail toggle is offered only when the state name equals the used label.
        if ("已使用".equals(useStateName)) {
            tv_look_user_detail.setVisibility(View.VISIBLE);
        } else {
            tv_look_user_detail.setVisibility(View.GONE);
        }
        // The refund row is hidden for the used and invalid states. Nothing in this class sets it
        // visible again.
        if ("已使用".equals(useStateName) || "无  效".equals(useStateName)) {//已使用 和无效不显示退款的控件
            ll_refund.setVisibility(View.GONE);
        }
        // The price is parsed as HTML, so markup inside it is rendered rather than shown as text.
        price.setText(Html.fromHtml(entry.price));

        couponName.setText("来源：" + entry.getActivityName());


        isEntry("房源地址：", mEquityInfo.friendAddress, tv_house_address);//房源地址
        isEntry("房东电话：", mEquityInfo.friendMobile, tv_landlord_phone);
        isEntry("房东姓名：", mEquityInfo.friendName, tv_landlord_name);
        isEntry("收款方式：", mEquityInfo.getAccountTypeName(), tv_collection_mode);

        if (!TextUtils.isEmpty(entry.realPrice)) {
            // For example, "99.0000" becomes "99", while "99.5000" is kept as it is because only
            // the exact ".0000" text is removed.
            realprice = entry.realPrice.replace(".0000", "");
            // A month value of 6 selects the first refund-period note and any other value selects
            // the second.
            if (entry.month == 6) {
                tv_rent_vouchers_money.setText("购买金额：" + realprice + "元" + "\n" + "（半年内可退）");
            } else {
                tv_rent_vouchers_money.setText("购买金额：" + realprice + "元" + "\n" + "（一年内可退）");

            }
        } else {
            // Without a real price there is no amount to refund, so the refund row is hidden.
            ll_refund.setVisibility(View.GONE);

        }
        // The value passed is empty, so this call always hides tv_rent_vouchers.
        isEntry("租房补贴：", "", tv_rent_vouchers);
        if (mEquityInfo.createTime != null) {
            // Keeps the first 10 characters, e.g. "2020-01-02 10:00:00" becomes "2020-01-02"; a
            // shorter string is kept whole.
            isEntry("申请使用时间：", mEquityInfo.createTime.substring(0, Math.min(10, mEquityInfo.createTime.length())), tv_apply_user_time);
        }
        // The account type selects the label and value: 0 and 2 show accountName under different
        // labels, and 1 shows accountId after formatting by TextViewUtil. Any other type leaves
        // the account view untouched.
        if (mEquityInfo.accountType == 0) {
            isEntry("支付宝账户：", mEquityInfo.accountName, tv_landlord_account);
        } else if (mEquityInfo.accountType == 1) {
            isEntry("银行卡：", TextViewUtil.bankCardNumAddApace(mEquityInfo.accountId), tv_landlord_account);
        } else if (mEquityInfo.accountType == 2) {
            isEntry("安居宝账户：", mEquityInfo.accountName, tv_landlord_account);
        }

        // The state-dependent left and right backgrounds at the end also use the response
        // timestamp.
        activityTime.setText("启用时间：" + DateUtil.strFormatTimeStrYyyyMmDd(entry.getActiveTime()));

        if (!TextUtils.isEmpty(entry.createTime)) {
            createTime.setText("购买日期：" + DateUtil.strFormatTimeStrYyyyMmDd(entry.createTime));
        }
        coupons_list_left.setBackgroundResource(entry.getCouponLeftBg(currentTimeMillis));
        coupons_list_right.setBackgroundResource(entry.getCouponRightBg(currentTimeMillis));
    }

    /**
     * Hides the view when the value is null or empty. Otherwise it shows the label followed by the
     * value, for example "房东姓名：" with a name of "A" gives "房东姓名：A".
     */
    private void isEntry(String str, String s, TextView view) {
        if (TextUtils.isEmpty(s)) {
            view.setVisibility(View.GONE);

        } else {
            view.setText(str + s);

        }
    }

    /**
     * Starts this screen. The extra keys must match the ones read in getIntentData.
     */
    public static void open(Activity context, String couponCode, String activieId) {
        Intent intent = new Intent(context, RentVouchersDetailsActivity.class);
        intent.putExtra("couponCode", couponCode);
        intent.putExtra("activieId", activieId);
        context.startActivity(intent);
    }

    @Override
    public void onRefresh() {
        loadData();
    }


    /**
     * Required by the refresh listener. Drag progress needs no handling here.
     */
    @Override
    public void onDrag(float diff, float max) {

    }

    @Override
    public void onDragCancelled() {

    }

    /**
     * Confirmation dialog with a title, a message, a caller-supplied OK listener and a cancel
     * button that only closes it. It is an inner class so that show can use the activity's
     * context.
     */
    public class PictuerDialog {
        private FreeDialog mDialog;
        private String mMessageStr;
        private String mTitleStr;
        private TextView mTitle;
        private TextView mMessage;
        private View mOkBtn;
        private View mCancelBtn;

        private View.OnClickListener mOnClickListener;

        public PictuerDialog(String title, String message, View.OnClickListener onClickLinstener) {
            mTitleStr = title;
            mMessageStr = message;
            mOnClickListener = onClickLinstener;

        }

        /**
         * Each call creates a new FreeDialog. Its views are bound in onCreate, so they exist only
         * after show has run.
         */
        public void show() {
            mDialog = new FreeDialog(getContext(), R.layout.dialog_picture_upload) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    PictuerDialog.this.initView();
                }
            };
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.show();
        }

        /**
         * mDialog is set only in show, so this must be called after show.
         */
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
            // The OK button runs the caller's listener as it is and does not close the dialog on
            // its own. The refund listener closes it explicitly.
            mOkBtn.setOnClickListener(mOnClickListener);
            mCancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                }
            });
        }
    }
}
