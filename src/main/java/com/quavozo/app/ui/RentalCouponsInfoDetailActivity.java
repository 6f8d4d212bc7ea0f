/*
 * Shows the user's cash rental coupon. A loader fetches the coupon detail for the logged-in user,
 * fills in the name, code, dates and a status button, and moves the loading layout between the
 * loading, success, failed and empty states. The button's action depends on useState, which only
 * the loader sets, so clicks do nothing until a load sets it. Each load uses a new OnlineLoader,
 * created on start, on retry and after the apply screen returns RESULT_OK. The loader keeps the
 * activity weakly and also serves as the API's availability check.
 */
package com.quavozo.app.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.GetRentalCouponDetailApi;
import com.quavozo.app.api.impl.entity.RentalCouponDetailEntry;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.util.DateUtil;
import com.quavozo.app.util.ToastUtil;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;

import java.lang.ref.WeakReference;
import java.util.Date;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.lang.Available;
import support.vx.lang.ProgressInfo;
import support.vx.util.ExceptionUtil;

public class RentalCouponsInfoDetailActivity extends SupportActivity {

    // 二级界面返回码
    private static final int REQUEST_CODE_SELECT_RENT = 0x01;

    private LoadingLayout mLoadingLayout;
    private TextView mInfoName;
    private TextView mInfoNum;
    private TextView mInfoFrom;
    private TextView mInfoStartTime;
    private TextView mInfoEndTime;
    private TextView mInfoEndTimeType;
    private Button mBtn_status;
    private MainData mData = (MainData) MainData.getInstance();
    /**
     * Button mode: "" until loaded, then the server's use state. A usable state "0" is rewritten
     * to "-2", and the click handler acts only on "-2" and "2".
     */
    private String useState = "";

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_rental_coupons_detail);
        SupportBar mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("我的现金租房券");
        initView();
        new OnlineLoader(this).execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A fresh OnlineLoader is needed here because a loader that has already executed cannot
        // run again.
        if (requestCode == REQUEST_CODE_SELECT_RENT && resultCode == RESULT_OK) {
            new OnlineLoader(this).execute();
        }
    }

    private void initView() {
        mLoadingLayout = (LoadingLayout) findViewByID(R.id.loading_layout);
        mLoadingLayout.setRetryListener(new LoadingLayout.OnRetryListener() {
            @Override
            public void retry() {
                // A new loader per retry, since execute refuses a second run on the same instance.
                new OnlineLoader(RentalCouponsInfoDetailActivity.this).execute();
            }
        });
        mInfoName = (TextView) findViewByID(R.id.infoName);
        mInfoNum = (TextView) findViewByID(R.id.infoNum);
        mInfoFrom = (TextView) findViewByID(R.id.infoFrom);
        mInfoStartTime = (TextView) findViewByID(R.id.infoStartTime);
        mInfoEndTime = (TextView) findViewByID(R.id.infoEndTime);
        mInfoEndTimeType = (TextView) findViewByID(R.id.infoEndTimeType);
        mBtn_status = (Button) findViewByID(R.id.btn_status);
        mBtn_status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "-2" opens the apply screen for a result, so onActivityResult can reload; "2"
                // opens the query screen without expecting a result.
                if ("-2".equals(useState)) {
                    startActivityForResult(new Intent(RentalCouponsInfoDetailActivity.this, RentalCouponsInfoActivity.class), REQUEST_CODE_SELECT_RENT);
                } else if ("2".equals(useState)) {
                    Intent intent = new Intent(RentalCouponsInfoDetailActivity.this, RentalCouponsInfoQueryActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    @SuppressLint("NewApi")
    private static class OnlineLoader extends ApiRequestSocketUiCallback.UiCallback<RentalCouponDetailEntry> implements Available {

        private WeakReference<RentalCouponsInfoDetailActivity> mActivityRef;
        private boolean mIsLoadSuccess;
        private boolean mIsLoading;

        public OnlineLoader(RentalCouponsInfoDetailActivity supportActivity) {
            setFlagShow(7);
            mActivityRef = new WeakReference<RentalCouponsInfoDetailActivity>(supportActivity);
        }

        private RentalCouponsInfoDetailActivity getSelectCertificateActivity() {
            return mActivityRef == null ? null : mActivityRef.get();
        }

        /**
         * Allows a single run per instance under its own lock: a call while mIsLoading is set
         * throws IllegalAccessError, and mIsLoadSuccess makes a call return without a request. The
         * flag is set inside the lock, but the request starts outside it.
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
            startAssestApi();
        }

        private void notifyLoadEnd(boolean success) {
            getSelectCertificateActivity();
        }

        /**
         * Does nothing if the activity is already gone. Otherwise it sends the logged-in user's id
         * and passes this loader as both the availability check and the callback.
         */
        private void startAssestApi() {
            RentalCouponsInfoDetailActivity activity = getSelectCertificateActivity();
            if (activity != null) {
                GetRentalCouponDetailApi api = new GetRentalCouponDetailApi(this);
                User user = activity.mData.getUserData().getLoginUser(false);
                api.setUserId(user.userId);
                api.execute(this);
            }
        }

        @Override
        public boolean isAvailable() {
            // True while the activity is reachable and its own isAvailable reports true.
            RentalCouponsInfoDetailActivity activity = mActivityRef.get();
            return activity != null && activity.isAvailable();
        }

        @Override
        protected void onShowEnd(ApiResponse<RentalCouponDetailEntry> result, Exception exception, SocketApiResponse.SARespFrom from) {
            RentalCouponsInfoDetailActivity activity = getSelectCertificateActivity();
            if (activity != null) {
                // Network exceptions show a toast and the failed state. Any other exception falls
                // through to the result checks below, where a null result shows the empty state.
                if (ExceptionUtil.isNetworkException(exception)) {
                    ToastUtil.show("网络错误，提示重试", 0);
                    activity.mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                } else {
                    if (result != null) {
                        // Detail is shown only for status 0 with a payload that has a price;
                        // otherwise the empty state appears with the message set in onShowLoading.
                        if (result.getStatusCode() == 0 && result.getEntity().result != null && result.getEntity().result.price != null) {
                            RentalCouponDetailEntry dn = result.getEntity().result;
                            activity.mInfoName.setText(dn.price + "元现金租房券");
                            activity.mInfoNum.setText(dn.couponCode);
                            activity.mInfoFrom.setText("活动专题");
                            // createTime and overTime must be epoch-millisecond strings, since
                            // Long.parseLong throws NumberFormatException on anything else. Every
                            // hyphen in the formatted date becomes a slash, e.g. "a-b-c" becomes
                            // "a/b/c".
                            activity.mInfoStartTime.setText(DateUtil.format(new Date(Long.parseLong(dn.createTime))).replace("-", "/"));
                            activity.mInfoEndTime.setText(DateUtil.format(new Date(Long.parseLong(dn.overTime))).replace("-", "/"));
                            activity.mInfoEndTimeType.setText("永不过期");
                            activity.useState = dn.useState;
                            if ("0".equals(dn.useState)) {
                                // For an unused coupon, the over date and the server's current
                                // date get the same " 00:00:00" suffix and go to CompareDate. A
                                // result of 1 greys the button as not yet usable; any other result
                                // enables applying and rewrites useState to "-2", so the click
                                // opens the apply screen.
                                if(DateUtil.CompareDate(DateUtil.format(new Date(Long.parseLong(dn.overTime))) + " 00:00:00", DateUtil.format(new Date(Long.parseLong(dn.currentTime))) + " 00:00:00") == 1){
                                    activity.mBtn_status.setText("未到使用时间");
                                    activity.mBtn_status.setBackground(activity.getResources().getDrawable(R.drawable.circular_btn_grey_shape_normal));
                                }else{
                                    activity.mBtn_status.setText("申请使用");
                                    activity.useState = "-2";
                                }
                            } else if ("1".equals(dn.useState)) {
                                activity.mBtn_status.setText("审核中");
                                activity.mBtn_status.setBackground(activity.getResources().getDrawable(R.drawable.circular_btn_grey_shape_normal));
                            } else if ("2".equals(dn.useState)) {
                                activity.mBtn_status.setText("查看");
                            } else {
                                // Unknown states hide the button; useState keeps that value, which
                                // the click handler ignores.
                                activity.mBtn_status.setVisibility(View.GONE);
                            }
                            activity.mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
                        } else {
                            activity.mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_empty);
                        }
                    } else {
                        activity.mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_empty);
                    }
                }
            }
        }

        @Override
        protected void onShowLoading(ApiResponse<RentalCouponDetailEntry> result, Exception exception, SocketApiResponse.SARespFrom from) {
            RentalCouponsInfoDetailActivity activity = getSelectCertificateActivity();
            if (activity != null) {
                // The empty message is set here so it is already in place if onShowEnd later
                // chooses the empty state.
                activity.mLoadingLayout.setEmptyInfo("您还没有购买现金租房券哦~");
                activity.mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading);
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<RentalCouponDetailEntry> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
        }

    }
}
