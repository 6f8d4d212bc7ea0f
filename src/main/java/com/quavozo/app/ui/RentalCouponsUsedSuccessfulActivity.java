/*
 * Shows the outcome of a payment for one order. open() starts this screen with the order number
 * and type, then finishes the calling screen. With no order number the success view appears at
 * once. Otherwise the loading layout shows and, after three seconds, loadData queries the pay
 * result; its callback switches to the success view or to a failure view that states the
 * shortfall. Retries from the loading layout rerun loadData, and each run replaces the activity's
 * request tag, so only the newest query counts as available.
 */
package com.quavozo.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quavozo.app.BaseActivity;
import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.PayResultSelectApi;
import com.quavozo.app.api.impl.entity.PayResult;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.util.CallPhoneUtil;
import com.quavozo.app.util.FloatUtil;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.lang.WeakAvailable;
import support.vx.lang.WeakObject;
import support.vx.util.EmptyUtil;

public class RentalCouponsUsedSuccessfulActivity extends BaseActivity {
    private TextView title;
    private View success;
    private View failure;
    private TextView mCallPhone;
    private MainData mData = (MainData) MainData.getInstance();
    private LoadingLayout mLoadingLayout;
    private String mOrderNo;
    /**
     * Token of the most recent request; each new LoaderApiAvailable sets it, and its isAvailable
     * compares against it.
     */
    private Object mTag;
    /**
     * Read from the intent with a default of 1; the value 2 clears the title text on the success
     * view.
     */
    int orderType;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);

        mOrderNo = getIntent().getStringExtra("extra_orderNo");
        orderType = getIntent().getIntExtra("orderType", 1);
        setContentView(R.layout.activity_rental_coupons_used_successful);
        SupportBar bar = new SupportBar(RentalCouponsUsedSuccessfulActivity.this);
        bar.getTitle().setText("支付结果");

        success = findViewByID(R.id.success);
        failure = findViewByID(R.id.failure);
        title = (TextView) findViewByID(R.id.title);
        mLoadingLayout = (LoadingLayout) findViewByID(R.id.loading_layout);
        // 重试
        mLoadingLayout.setRetryListener(new LoadingLayout.OnRetryListener() {
            @Override
            public void retry() {
                loadData();
            }
        });

        // 没有订单号时直接显示成功页
        if (EmptyUtil.isEmpty(mOrderNo)) {
            initSuccseeView();
        } else {
            mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading);
            /*已经提交等待支付结果时间执行*/
            mHandlerUi.postDelayed(new Runnable() {
                public void run() {
                    loadData();
                }
            }, 3000);
        }
    }

    // 初始化支付成功页
    private void initSuccseeView() {
        // Both result views live in one layout, so each init method shows its own view and hides
        // the other.
        success.setVisibility(View.VISIBLE);
        failure.setVisibility(View.GONE);
        if (orderType == 2) {
            title.setText("");
        }
        // The success and failure views each have their own call button: callPhone here and
        // callPhone2 in initFailureView.
        mCallPhone = (TextView) findViewByID(R.id.callPhone);
        mCallPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new CallPhoneUtil().callPhone(RentalCouponsUsedSuccessfulActivity.this.getContext(), "是否拨打示例公司客服","400-000-0000");
            }
        });
    }

    // 初始化支付失败页
    private void initFailureView(String restpence, String alreadpence) {
        failure.setVisibility(View.VISIBLE);
        success.setVisibility(View.GONE);
        mCallPhone = (TextView) findViewByID(R.id.callPhone2);
        TextView top1 = (TextView) findViewByID(R.id.top1);
        TextView top2 = (TextView) findViewByID(R.id.top2);
        // restpence is the shortfall and alreadpence the amount moved to the reserve; both arrive
        // already converted to text.
        top1.setText("您的租房补贴金额不足" + restpence + "元,扣款失败！");
        top2.setText("已将您支付的" + alreadpence + "元存入到您的储备金中,请检查您的租房补贴金额,并重新提交使用。");

        mCallPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new CallPhoneUtil().callPhone(RentalCouponsUsedSuccessfulActivity.this.getContext(), "是否拨打示例公司客服", "400-000-0000");
            }
        });
    }

    /**
     * Finishes the calling activity after starting this one, so that activity is no longer on the
     * back stack.
     */
    public static void open(SupportActivity mActivity, String orderNo, int orderType) {
        Intent intent = new Intent(mActivity, RentalCouponsUsedSuccessfulActivity.class);
        intent.putExtra("extra_orderNo", orderNo);
        intent.putExtra("orderType", orderType);
        mActivity.startActivity(intent);
        mActivity.finish();
    }

    /**
     * Needs a logged-in user, because userId is read from getLoginUser(false) without a check.
     * Each call builds a new availability token, which makes any earlier query stale.
     */
    private void loadData() {
        mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading);

        final User user = mData.getUserData().getLoginUser(false);

        PayResultSelectApi api = new PayResultSelectApi(new LoaderApiAvailable(RentalCouponsUsedSuccessfulActivity.this));
        api.setOrderNo(mOrderNo);
        api.setUserId(user.userId);

        api.execute(new LoaderApiCallback(RentalCouponsUsedSuccessfulActivity.this));
    }

    /**
     * Lets a request through only while the activity is still reachable and still holds this
     * instance's tag. Because the constructor overwrites the activity's tag, a newer request makes
     * older ones report unavailable.
     */
    private static class LoaderApiAvailable extends WeakAvailable {
        private Object mTag = new Object();

        public LoaderApiAvailable(RentalCouponsUsedSuccessfulActivity activity) {
            super(activity);
            activity.mTag = mTag;
        }

        @Override
        public boolean isAvailable() {
            if (super.isAvailable()) {
                RentalCouponsUsedSuccessfulActivity mActivity = (RentalCouponsUsedSuccessfulActivity) getObject();
                if (mActivity != null && mTag == mActivity.mTag) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Holds the activity weakly so a pending query does not keep a closed screen alive; if the
     * activity is gone, onShowEnd does nothing.
     */
    private static class LoaderApiCallback extends ApiRequestSocketUiCallback.UiCallback<PayResult> {
        private WeakObject<RentalCouponsUsedSuccessfulActivity> mActivity;

        public LoaderApiCallback(RentalCouponsUsedSuccessfulActivity fragment) {
            mActivity = WeakObject.create(fragment);
            setFlagShow(7);
        }

        private RentalCouponsUsedSuccessfulActivity getRentalCouponsUsedSuccessfulActivity() {
            return mActivity == null ? null : mActivity.get();
        }

        @Override
        protected void onShowEnd(final ApiResponse<PayResult> result, final Exception exception, final SocketApiResponse.SARespFrom from) {
            RentalCouponsUsedSuccessfulActivity mActivity = getRentalCouponsUsedSuccessfulActivity();
            if(mActivity != null) {
                // Success needs status code 0 plus a non-null entity and result. Every other case,
                // with or without an exception, ends in loading_failed and the retry option.
                if (result != null && result.getStatusCode() == 0) {
                    if (result.getEntity() != null && result.getEntity().result != null) {
                        // 加载成功
                        mActivity.mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);

                        // 支付成功与失败切换页面
                        PayResult data = result.getEntity().result;
                        // When tradeStatus is true, the success view shows and income is stored as
                        // the user's price; when false, the failure view shows.
                        if (data.tradeStatus) {
                            mActivity.initSuccseeView();
                            // 支付成功, 更新余额
                            mActivity.mData.setUserPrice(data.income);
                        } else {
                            // For example, tradePrice 100 and rechargePrice 60 pass
                            // getTowFloat(40) as the shortfall and rechargePrice as text as the
                            // deposited amount.
                            mActivity.initFailureView(FloatUtil.getTowFloat(data.tradePrice - data.rechargePrice) + "", data.rechargePrice + "");
                        }
                    } else {
                        mActivity.mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                    }
                } else {
                    if (exception != null) {
                        mActivity.mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                    } else {
                        mActivity.mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                    }
                }
            }
        }
    }
}
