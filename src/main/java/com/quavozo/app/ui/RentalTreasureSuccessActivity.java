/*
 * Shows the result of a rental investment for one order. On creation it reads the order number and
 * the logged-in user, then loadData queries the server. A weakly held callback forwards the
 * response to onResultCallback, which sets the loading state and lets updateUI choose the title
 * and the visible views. Both buttons leave the screen: one opens the investment record list, the
 * other only closes.
 */
package com.quavozo.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.RentalTreasureSuccessApi;
import com.quavozo.app.api.impl.entity.SimpleResult;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;

import support.vx.app.SupportActivity;
import support.vx.lang.WeakObject;
import support.vx.util.EmptyUtil;

/**
 * 租房理财投资成功界面
 *
 */
public class RentalTreasureSuccessActivity extends SupportActivity {

    private MainData mData = (MainData) MainData.getInstance();
    private LoadingLayout mLoadingLayout;

    private android.view.View rechargeView;

    private TextView title, top1, top2;
    /**
     * Order number taken from the extra_orderNo intent extra and sent unchanged with every query,
     * retries included.
     */
    private String mOrderon;
    /**
     * Loaded once before the first loadData, because loadData reads userId from it; it must not be
     * null.
     */
    private User mUser;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);

        setContentView(R.layout.activity_rental_treasure_success);

        mOrderon = getIntent().getStringExtra("extra_orderNo");

        title = (TextView) findViewByID(R.id.title);
        top1 = (TextView) findViewByID(R.id.top1);
        top2 = (TextView) findViewByID(R.id.top2);

        // 重新投资
        rechargeView = findViewByID(R.id.rechargeView);

        mLoadingLayout = (LoadingLayout) findViewByID(R.id.loading_layout);
        // 重试
        mLoadingLayout.setRetryListener(new LoadingLayout.OnRetryListener() {
            @Override
            public void retry() {
                loadData();
            }
        });

        mUser = mData.getUserData().getLoginUser(false);
        loadData();
        // 查询体现记录
        findViewByID(R.id.withdrawView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(RentalTreasureSuccessActivity.this, UserRentalTreasureListActivity.class);
                startActivity(i);
                // Finishing here means that going back from the record list does not return to
                // this result screen.
                finish();
            }
        });
        rechargeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only closes this screen; nothing new is started here.
                finish();
            }
        });

    }

    /**
     * 加载数据
     */
    private void loadData() {
        mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading);
        // Each call, including retries from the loading layout, starts a new query with the same
        // order and user.
        RentalTreasureSuccessApi api = new RentalTreasureSuccessApi(this);
        api.setOrderOn(mOrderon);
        api.setUserId(mUser.userId);
        api.execute(new UIDataCallback(this));

    }

    // 收到加载结束事件加载回调
    private void onResultCallback(ApiResponse<SimpleResult> result, Exception exception, SocketApiResponse.SARespFrom from) {

        // A response that is missing or not ok goes to the failed state, so the user can retry.
        if (result != null && result.isOk()) {
            ApiResponse.Entity<SimpleResult> entity = result.getEntity();
            // A result that EmptyUtil treats as empty also counts as a failure, even though the
            // request itself succeeded.
            if (entity != null && !EmptyUtil.isEmpty(entity.result)) {
                // updateUI runs before the status changes to loading_success, so the views are
                // already set when that change happens.
                updateUI(entity.result);
                // 加载成功
                mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
            } else {
                mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);

            }
        } else {
            mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
        }
    }

    // 展示UI
    private void updateUI(SimpleResult result) {
        // Zero paid shows the failure title and hides top2 and rechargeView. A partial payment,
        // for example 600 of 1000 due, shows the success title with 600. Paying the full amount or
        // more changes nothing and leaves the layout's own text.
        if (result.realPayAmount == 0) {
            top1.setVisibility(View.VISIBLE);
            title.setText("很遗憾，投资失败");
            top2.setVisibility(View.GONE);
            rechargeView.setVisibility(View.GONE);
        } else if (result.realPayAmount < result.shouldPayAmount) {
            top1.setVisibility(View.VISIBLE);
            title.setText("恭喜，您已投资成功" + result.realPayAmount + "元");
        }
    }

    // 回加载结束事件
    private static class UIDataCallback extends ApiRequestSocketUiCallback.UiCallback<SimpleResult> {
        /**
         * Weak so a slow response does not keep a closed activity alive; once the activity has
         * been collected, the response is ignored.
         */
        private final WeakObject<RentalTreasureSuccessActivity> mActivityRef;

        public UIDataCallback(RentalTreasureSuccessActivity activity) {
            mActivityRef = WeakObject.create(activity);
        }

        private RentalTreasureSuccessActivity getActivity() {
            return mActivityRef.get();
        }

        @Override
        protected void onShowEnd(final ApiResponse<SimpleResult> result, final Exception exception, final SocketApiResponse.SARespFrom from) {
            if (getActivity() != null) {
                getActivity().onResultCallback(result, exception, from);
            }

        }

    }

}
