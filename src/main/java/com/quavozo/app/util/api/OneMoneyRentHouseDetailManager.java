/*
 * Loads the detail of one house for a given house and period, showing the request's progress
 * through a loading layout found in the activity, which moves through loading, failed, empty and
 * success states. The constructor looks up that layout and wires its retry action back to load, so
 * callers construct the manager and then call load. Each load hands its callback the listener set
 * at that moment, so set the listener first. The static callback holds the activity and layout
 * weakly and passes a result that has house info to the listener.
 */
package com.quavozo.app.util.api;

import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.OneMoneyRentHouseDetailApi;
import com.quavozo.app.api.impl.entity.OneMoneyRentHouseDetail;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;

import java.lang.ref.WeakReference;

import support.vx.app.SupportActivity;

public class OneMoneyRentHouseDetailManager {
    private SupportActivity mActivity;
    private LoadingLayout mLoadingLayout;

    private String mHouseId;
    private String mPeriodId;

    private OnLoadHouseListener mOnLoadHouseListener;

    public OneMoneyRentHouseDetailManager(SupportActivity activity, String houseId, String periodId) {
        mActivity = activity;
        mHouseId = houseId;
        mPeriodId = periodId;

        initView();
    }

    public void setOnLoadHouseListener(OnLoadHouseListener onLoadHouseListener) {
        mOnLoadHouseListener = onLoadHouseListener;
    }

    private void initView() {
        // Requires the activity's current layout to contain R.id.loading_layout as a
        // LoadingLayout, or the cast or the next call fails.
        mLoadingLayout = (LoadingLayout) mActivity.findViewByID(R.id.loading_layout);

        mLoadingLayout.setRetryListener(new LoadingLayout.OnRetryListener() {
            @Override
            public void retry() {
                load();
            }
        });
    }

    /**
     * Each call, including retries, builds a new request and callback, so the status goes back to
     * loading every time.
     */
    public void load() {
        mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading);
        OneMoneyRentHouseDetailApi api = new OneMoneyRentHouseDetailApi(mActivity);
        api.setHouseId(mHouseId);
        api.setPeriodId(mPeriodId);
        api.execute(new DetailCallback(mActivity, mOnLoadHouseListener, mLoadingLayout));
    }

    /**
     * Static, with weak references to the activity and layout, so a pending request keeps neither
     * of them alive.
     */
    private static class DetailCallback extends ApiRequestSocketUiCallback.UiCallback<OneMoneyRentHouseDetail> {
        private WeakReference<SupportActivity> mActivity;
        private WeakReference<LoadingLayout> mLoadingLayoutRef;
        private OnLoadHouseListener mOnLoadHouseListener;

        public DetailCallback(SupportActivity activity, OnLoadHouseListener onLoadHouseListener,
                              LoadingLayout loadingLayout) {
            mActivity = new WeakReference<>(activity);
            setFlagShow(7);
            mOnLoadHouseListener = onLoadHouseListener;
            mLoadingLayoutRef = new WeakReference<>(loadingLayout);
        }

        @Override protected void onShowEnd(ApiResponse<OneMoneyRentHouseDetail> result, Exception exception,
                                        SocketApiResponse.SARespFrom from) {
            SupportActivity supportActivity = mActivity.get();
            // Once the activity is gone, the response is dropped and the layout is left as it is.
            if (supportActivity == null) {
                return;
            }

            // An exception takes precedence over any result that came with it.
            if (exception != null) {
                exception.printStackTrace();
                mLoadingLayoutRef.get().setLoadingStatus(LoadingLayout.Status.loading_failed);
            } else if (result != null) {
                ApiResponse.Entity<OneMoneyRentHouseDetail> entity = result.getEntity();
                if (entity == null || entity.result == null) {
                    mLoadingLayoutRef.get().setLoadingStatus(LoadingLayout.Status.loading_failed);
                } else {
                    OneMoneyRentHouseDetail oneMoneyRentHouseDetail = entity.result;
                    // Missing house info shows the empty state rather than a failure, and the
                    // listener is not called.
                    if (oneMoneyRentHouseDetail.houseInfo != null) {
                        // The listener runs before the layout switches to success.
                        mOnLoadHouseListener.onFinish(oneMoneyRentHouseDetail);
                        mLoadingLayoutRef.get().setLoadingStatus(LoadingLayout.Status.loading_success);
                    } else {
                        mLoadingLayoutRef.get().setEmptyInfo("房源不存在或已下架");
                        mLoadingLayoutRef.get().setLoadingStatus(LoadingLayout.Status.loading_empty);
                    }
                }
            } else {
                // A response with neither an exception nor a result is treated as a failure.
                mLoadingLayoutRef.get().setLoadingStatus(LoadingLayout.Status.loading_failed);
            }
        }
    }

    public interface OnLoadHouseListener {
        void onFinish(OneMoneyRentHouseDetail oneMoneyRentHouseDetail);
    }
}
