/*
 * Shows the logged-in user's cash-coupon account details. onCreateSupport inflates the layout and
 * initView binds the views, hiding the picture row. An OnlineLoader then sends
 * GetRentalCouponInfoApi with the user's id. The loader holds the activity only weakly and reports
 * back through onShowLoading and onShowEnd, which fill the text fields, reveal up to three
 * pictures and switch the LoadingLayout between loading, failed and success. Retry from the
 * LoadingLayout starts a fresh loader, so each request runs in its own OnlineLoader instance.
 */
package com.quavozo.app.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.GetRentalCouponInfoApi;
import com.quavozo.app.api.impl.entity.RentalCouponInfoEntry;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.util.ToastUtil;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;

import java.lang.ref.WeakReference;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.imageloader.ImageLoader;
import support.vx.lang.Available;
import support.vx.lang.ProgressInfo;
import support.vx.util.BitmapUtil;
import support.vx.util.EmptyUtil;
import support.vx.util.ExceptionUtil;

// 现金券信息页面

public class RentalCouponsInfoQueryActivity extends SupportActivity {

    /**
     * Shared app data singleton; the loader reads the logged-in user from it to build the request.
     */
    private MainData mData = (MainData) MainData.getInstance();
    private TextView mTrueName;// 姓名
    private TextView mBanckNum;// 银行卡号
    private TextView mBack_type;// 银行名称
    private TextView mKaihuzh;// 开户银行支行
    private TextView mSelectCity;// 城市
    /**
     * Match the first three entries of pictureList; onShowEnd makes each visible only when its
     * entry has a non-empty url.
     */
    private ImageView mUploadImg1, mUploadImg2, mUploadImg3;
    private LoadingLayout mLoadingLayout;
    private LinearLayout mPiclist_layout;// 图片布局

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_rental_coupons_query);

        SupportBar mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("现金券信息");// 现金券信息
        // Views must be bound before the loader starts, because the loader's callbacks write
        // straight into these fields.
        initView();
        new OnlineLoader(this).execute();
    }

    private void initView() {
        mLoadingLayout = (LoadingLayout) findViewByID(R.id.loading_layout);
        mLoadingLayout.setRetryListener(new LoadingLayout.OnRetryListener() {

            @Override
            public void retry() {
                // A new loader each time, since the load guard in execute lives on the loader
                // instance rather than on the activity.
                new OnlineLoader(RentalCouponsInfoQueryActivity.this).execute();
            }
        });
        mTrueName = (TextView) findViewByID(R.id.trueName);// 姓名
        mBanckNum = (TextView) findViewByID(R.id.banckNum);// 银行卡号
        mBack_type = (TextView) findViewByID(R.id.back_type);// 银行名称
        mKaihuzh = (TextView) findViewByID(R.id.kaihuzh);// 开户银行支行
        mSelectCity = (TextView) findViewByID(R.id.selectCity);// 城市
        mUploadImg1 = (ImageView) findViewByID(R.id.uploadImg1);
        mUploadImg2 = (ImageView) findViewByID(R.id.uploadImg2);
        mUploadImg3 = (ImageView) findViewByID(R.id.uploadImg3);
        mPiclist_layout = (LinearLayout) findViewByID(R.id.piclist_layout);
        // Stays hidden unless onShowEnd finds a non-empty url in the first picture; pictures two
        // and three alone do not reveal it.
        mPiclist_layout.setVisibility(View.GONE);
    }

    /**
     * Holds the activity through a WeakReference so a pending request does not keep it reachable;
     * every callback first checks that the activity still exists and does nothing otherwise.
     */
    private static class OnlineLoader extends ApiRequestSocketUiCallback.UiCallback<RentalCouponInfoEntry> implements Available {

        private boolean mIsLoading; // 是否正在加载api接口
        private boolean mIsLoadSuccess; // 是否加载成功

        private WeakReference<RentalCouponsInfoQueryActivity> mActivityRef;

        public OnlineLoader(RentalCouponsInfoQueryActivity supportActivity) {
            setFlagShow(7);
            mActivityRef = new WeakReference<RentalCouponsInfoQueryActivity>(supportActivity);
        }

        private RentalCouponsInfoQueryActivity getSelectCertificateActivity() {
            return null == mActivityRef ? null : mActivityRef.get();
        }

        /**
         * Only the flag checks run under the lock; the request itself is started outside it. A
         * second call while mIsLoading is set throws IllegalAccessError, and a call after
         * mIsLoadSuccess is set returns without sending anything.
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

            startAssestApi(); // 开启请求到接口

        }

        private void notifyLoadEnd(boolean success) {
            getSelectCertificateActivity();
        }

        /**
         * Sends nothing if the activity is already gone; the loader serves both as the Available
         * passed to the api and as the callback given to execute.
         */
        private void startAssestApi() {
            RentalCouponsInfoQueryActivity activity = getSelectCertificateActivity();
            if (null != activity) {
                GetRentalCouponInfoApi api = new GetRentalCouponInfoApi(this);
                User loginUser = activity.mData.getUserData().getLoginUser(false);
                api.setUserId(loginUser.userId);
                api.execute(this);
            }
        }

        @Override
        public boolean isAvailable() {
            // Available only while the weakly held activity still exists and reports itself
            // available.
            RentalCouponsInfoQueryActivity activity = mActivityRef.get();

            return null != activity && activity.isAvailable();
        }

        @Override
        protected void onShowEnd(ApiResponse<RentalCouponInfoEntry> result, Exception exception, SocketApiResponse.SARespFrom from) {
            RentalCouponsInfoQueryActivity activity = getSelectCertificateActivity();
            if (null != activity) {
                if (ExceptionUtil.isNetworkException(exception)) { // 网络欠佳
                    ToastUtil.show("网络错误，提示重试", Toast.LENGTH_SHORT);
                    activity.mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                } else {
                    if (result != null && result.getStatusCode() == 0 && result.getEntity().result != null) {
                        RentalCouponInfoEntry information = result.getEntity().result;
                        activity.mTrueName.setText(information.houseOwner);// 姓名
                        activity.mBanckNum.setText(information.bankCard);// 银行卡号
                        activity.mBack_type.setText(information.bankName);// 银行名称
                        activity.mKaihuzh.setText(information.branchName);// 开户银行支行
                        activity.mSelectCity.setText(information.bankCityName);// 城市
                        if (information.pictureList != null) {
                            if (information.pictureList.size() > 0 && !EmptyUtil.isEmpty(information.pictureList.get(0).url)) {
                                activity.mPiclist_layout.setVisibility(View.VISIBLE);// 图片布局
                                activity.mUploadImg1.setVisibility(View.VISIBLE);
                                // Shows the loading drawable in the slot before
                                // ImageLoader.display is asked for the picture.
                                activity.mUploadImg1.setImageResource(R.drawable.default_loading); // 提示读取图片
                                ImageLoader.display(information.pictureList.get(0).url, activity.mUploadImg1, BitmapUtil.ScaleType.INSIDE);
                            }
                            if (information.pictureList.size() > 1 && !EmptyUtil.isEmpty(information.pictureList.get(1).url)) {
                                activity.mUploadImg2.setVisibility(View.VISIBLE);
                                activity.mUploadImg2.setImageResource(R.drawable.default_loading); // 提示读取图片
                                ImageLoader.display(information.pictureList.get(1).url, activity.mUploadImg2, BitmapUtil.ScaleType.INSIDE);
                            }
                            if (information.pictureList.size() > 2 && !EmptyUtil.isEmpty(information.pictureList.get(2).url)) {
                                activity.mUploadImg3.setVisibility(View.VISIBLE);
                                activity.mUploadImg3.setImageResource(R.drawable.default_loading); // 提示读取图片
                                ImageLoader.display(information.pictureList.get(2).url, activity.mUploadImg3, BitmapUtil.ScaleType.INSIDE);
                            }
                        }

                    }
                    activity.mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
                }
            }

        }

        @Override
        protected void onShowLoading(ApiResponse<RentalCouponInfoEntry> result, Exception exception, SocketApiResponse.SARespFrom from) {
            RentalCouponsInfoQueryActivity activity = getSelectCertificateActivity();
            if (null != activity) {
                activity.mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading);

            }
        }

        @Override
        protected void onShowProgress(ApiResponse<RentalCouponInfoEntry> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {

        }

    }
}
