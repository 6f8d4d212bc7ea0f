/*
 * Loads the recommended broker data and moves a LoadingLayout through the loading, failed, empty
 * and success states. initView must run before load, because load uses the layout that initView
 * finds; the retry action calls load again. Each load sends a BrokerIntroduceApi request with a
 * new DetailCallback. When the request ends, the callback hands the result to the listener set
 * through setOnLoadHouseListener.
 */
package com.quavozo.app.util.api;

import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.BrokerIntroduceApi;
import com.quavozo.app.api.impl.entity.Brokers;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;

import java.lang.ref.WeakReference;

import support.vx.app.SupportActivity;

public class BrokerExcellentManager {
    private SupportActivity mActivity;
    private OnLoadBrokerListener mOnLoadHouseListener;
    private MainData mData;
    private LoadingLayout mLoadingLayout;

    /**
     * Set this before initView. load copies the current listener into each callback, so a later
     * change affects only later loads.
     */
    public void setOnLoadHouseListener(OnLoadBrokerListener onLoadHouseListener) {
        mOnLoadHouseListener = onLoadHouseListener;
    }

    public BrokerExcellentManager(SupportActivity activity) {
        mData = (MainData) MainData.getInstance();
        mActivity = activity;
    }


    public void initView() {
        mLoadingLayout = (LoadingLayout) mActivity.findViewByID(R.id.loading_layout);
        mLoadingLayout.setRetryListener(new LoadingLayout.OnRetryListener() {
            @Override
            public void retry() {
                load();
            }
        });
        load();
    }

    public void load() {
        mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading);
        BrokerIntroduceApi api = new BrokerIntroduceApi(mActivity);

        api.execute(new DetailCallback(mActivity, mOnLoadHouseListener, mLoadingLayout));
    }

    public interface OnLoadBrokerListener {
        void onFinish(Brokers obj);
    }


    /**
     * Holds the activity and layout through weak references but keeps a strong reference to the
     * listener.
     */
    private static class DetailCallback extends ApiRequestSocketUiCallback.UiCallback<Brokers> {
        private WeakReference<SupportActivity> mActivity;
        private OnLoadBrokerListener mOnLoadHouseListener;
        private WeakReference<LoadingLayout> mLoadingLayoutRef;

        public DetailCallback(SupportActivity activity, OnLoadBrokerListener onLoadHouseListener, LoadingLayout loadingLayout) {
            super();
            mActivity = new WeakReference<SupportActivity>(activity);
            setFlagShow(7);

            mOnLoadHouseListener = onLoadHouseListener;
            mLoadingLayoutRef = new WeakReference<LoadingLayout>(loadingLayout);
        }

        @Override
        protected void onShowEnd(ApiResponse<Brokers> apiResponse, Exception e, SocketApiResponse.SARespFrom from) {
            SupportActivity activity = mActivity.get();
            // Once the activity has been collected, the result is ignored and the layout is left
            // as it is.
            if (activity != null) {
                if (e != null) {
                    e.printStackTrace();

                    mLoadingLayoutRef.get().setLoadingStatus(LoadingLayout.Status.loading_failed);

                } else if(apiResponse != null) {
                    ApiResponse.Entity<Brokers> houseDetailEntity = apiResponse.getEntity();
                    // A response with no entity or no result shows the failed state, the same as
                    // an exception or a null response.
                    if (houseDetailEntity == null || houseDetailEntity.result == null) {
                        mLoadingLayoutRef.get().setLoadingStatus(LoadingLayout.Status.loading_failed);
                    } else {
                        final Brokers detail = houseDetailEntity.result;
                        if (detail != null) {
                            // The listener receives the data before the layout switches to
                            // success, so it can fill the views first.
                            mOnLoadHouseListener.onFinish(detail);
                            mLoadingLayoutRef.get().setLoadingStatus(LoadingLayout.Status.loading_success);
                        } else {
                            mLoadingLayoutRef.get().setEmptyInfo("没有推荐的经济人");
                            mLoadingLayoutRef.get().setLoadingStatus(LoadingLayout.Status.loading_empty);
                        }
                    }
                } else {
                    mLoadingLayoutRef.get().setLoadingStatus(LoadingLayout.Status.loading_failed);
                }
            }
        }
    }

}
