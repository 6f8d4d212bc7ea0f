/*
 * Shows the signed-in user's membership record: start date, paid amount, remaining amount and a
 * status button. Each time the fragment resumes it requests the record through VipkyjApi for the
 * logged-in user id. The static callback holds the fragment weakly. It first hands the response to
 * onRecommendHouseCallbackEnd, which fills the views, and then sets the loading layout's final
 * state and shows any toast. The views are bound in onViewCreated, which runs before onResume
 * starts a load.
 */
package com.quavozo.app.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavozo.app.AppUpgradeReceivedException;
import com.quavozo.app.BaseFragment;
import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.VipkyjApi;
import com.quavozo.app.api.impl.entity.VipKyj;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.util.DateUtil;
import com.quavozo.app.util.ToastUtil;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;

import java.lang.ref.WeakReference;
import java.util.Date;

import support.vx.util.ExceptionUtil;

public class MykyjVipFragment extends BaseFragment {

    private LoadingLayout mLoadingLayout;
    /**
     * Static field, so every instance of this fragment shares the one MainData obtained when the
     * class is first loaded.
     */
    private static MainData mData = (MainData) MainData.getInstance();
    private TextView mCreateDate;
    private TextView mTv2;
    private TextView mTv1;
    private TextView mTv3;
    private TextView mIncomeMoney;
    private TextView mTvStatus;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.my_vip_kyj_fragment, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mLoadingLayout = (LoadingLayout) findViewByID(R.id.loading_layout);
        // Retrying from the failed state goes back through loadData, so a retry also checks the
        // login state before sending a request.
        mLoadingLayout.setEmptyInfo("你还没有购买会员", R.drawable.ic_search_not_house);
        mLoadingLayout.setRetryListener(new LoadingLayout.OnRetryListener() {
            @Override
            public void retry() {
                loadData();
            }
        });
        initView();
    }

    private void initView() {
        mCreateDate = (TextView) findViewByID(R.id.date);
        mTv1 = (TextView) findViewByID(R.id.tv1);
        mTv2 = (TextView) findViewByID(R.id.tv2);
        mTv3 = (TextView) findViewByID(R.id.tv3);
        mIncomeMoney = (TextView) findViewByID(R.id.incomeMoney);
        mTvStatus = (TextView) findViewByID(R.id.tvStatus);
    }

    protected void loadData() {
        // When nobody is logged in, no request is sent and the loading layout keeps whatever state
        // it already had.
        if (mData.getUserData().isUserLogin()) {
            mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading);
            VipkyjApi api = new VipkyjApi(this);
            api.setUserId(mData.getUserData().getLoginUser(false).userId);
            api.execute(new RecommendHouseCallback(this));
        }
    }

    /**
     * Holds the fragment through a WeakReference so a pending request does not keep a closed
     * fragment alive. Loading-status updates go through the fragment, so they are skipped once
     * the fragment is gone.
     */
    private static class RecommendHouseCallback extends ApiRequestSocketUiCallback.UiCallback<VipKyj> {
        private WeakReference<MykyjVipFragment> mActivityRef;

        public RecommendHouseCallback(MykyjVipFragment activity) {
            mActivityRef = new WeakReference<>(activity);
            setFlagShow(4);
        }

        private MykyjVipFragment getMainFragment() {
            return mActivityRef.get();
        }

        @Override
        protected void onShowEnd(ApiResponse<VipKyj> result, Exception exception, SocketApiResponse.SARespFrom from) {
            // An AppUpgradeReceivedException skips all handling: no views are filled, the status
            // is not set and no toast is shown.
            if (!(exception instanceof AppUpgradeReceivedException)) {
                MykyjVipFragment activity = getMainFragment();
                // Views are filled before the status is chosen, and that method may itself set the
                // failed state. The branch below then overrides it with a final state.
                if (activity != null)
                    activity.onRecommendHouseCallbackEnd(result, exception, from);

                // Network errors are checked first. Success requires the same non-null entity
                // result that onRecommendHouseCallbackEnd needs to fill the views. Toasts still
                // appear when the fragment is gone; only view updates are skipped.
                if (ExceptionUtil.isNetworkException(exception)) {
                    ToastUtil.showShort("网络连接失败，请重试");
                    if (activity != null) activity.mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                } else if (result != null && result.isOk() && result.getEntity() != null && result.getEntity().result != null) {
                    if (activity != null) activity.mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
                } else {
                    if (activity != null) activity.mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                    ToastUtil.showShort("加载失败！");
                }
            }
        }
    }

    @SuppressLint("NewApi")
    public void onRecommendHouseCallbackEnd(ApiResponse<VipKyj> result, Exception exception, SocketApiResponse.SARespFrom from) {
        // When the result is not ok and there is no response source, the status is left untouched
        // here. The callback sets the final status afterwards.
        if (result != null && result.isOk()) {
            ApiResponse.Entity<VipKyj> entity = result.getEntity();
            if (entity != null && entity.result != null) {
                VipKyj vip = entity.result;
                mCreateDate.setText("会员开通时间:" + DateUtil.toChineseDate(new Date(vip.vipStartTime)));
                mTv2.setText(vip.money + "元");
                // The status button is reset to the grey, disabled in-service look on every load,
                // so an earlier expired style does not carry over.
                mTvStatus.setTextColor(getResources().getColor(R.color.color333333));
                mTvStatus.setBackground(getResources().getDrawable(R.drawable.circular_btn_ffefefef_shape_normal));
                mTvStatus.setEnabled(false);
                mTvStatus.setVisibility(View.VISIBLE);
                // Remaining amount is clamped at zero and printed as a float. For example, money
                // 100 and useMoney 30 give "70.0元", while useMoney 120 gives -20, which becomes
                // "0.0元".
                float sy= vip.money - vip.useMoney;
                if(sy<0){
                    sy = 0;
                }
                mIncomeMoney.setText(sy + "元");
                // Status types 1, 2 and 3 count as active. Any other type turns the button into
                // the enabled orange expired button, which is hidden when nothing remains.
                if (vip.getVipStatusType() == 1 || vip.getVipStatusType() == 2 || vip.getVipStatusType() == 3) {
                    mTvStatus.setText("会员服务中");
                } else {
                    mTvStatus.setEnabled(true);
                    mTvStatus.setText("会员已到期");
                    mTvStatus.setTextColor(getResources().getColor(R.color.white));
                    mTvStatus.setBackground(getResources().getDrawable(R.drawable.circular_btn_ff6600_selector));
                    if (vip.money - vip.useMoney == 0 || vip.money - vip.useMoney < 0) {
                        mTvStatus.setVisibility(View.GONE);
                    }
                }
            } else {
                mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
            }
        } else if (from != null) {
            mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
        }
    }


    private String addWorldColor(String str) {
        return "<font color='#ff6600'>" + str + "</font>";
    }


    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so the data is refreshed after returning from another screen.
        loadData();
    }
}
