/*
 * Fetches the detail of one shared-rent listing by its id and reports the outcome both to a
 * LoadingLayout on the detail activity and to a caller-supplied listener. Construction finds the
 * layout, puts it in the loading state and wires its retry action back to load(). Each load() call
 * builds a fresh loader. The loader keeps only weak references to the activity and layout, sends
 * the API request, and in onShowEnd maps network errors, empty results and successes to toasts,
 * layout states and listener calls.
 */
package com.quavozo.app.util.api;

import android.widget.Toast;

import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.FightRentDetailApi;
import com.quavozo.app.api.impl.entity.FightRentDetail;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.ui.FightRentDetailActivity;
import com.quavozo.app.widget.loadingLayout.LoadingLayout;

import java.lang.ref.WeakReference;

import support.vx.lang.Available;
import support.vx.lang.ProgressInfo;
import support.vx.util.ExceptionUtil;

/**
 * 拼房详情api工具类
 */
public class FightRentDetailApiUtil {
    /**
     * Listing id sent with every request; it is fixed for the life of this object.
     */
    private String mUnionRentId;

    /**
     * LoadingLayout控件
     */
    private LoadingLayout mLoadingLayout;

    /**
     * 拼房房源详情页面
     */
    private FightRentDetailActivity mActivity;

    /**
     * Held strongly and handed to every loader, whose result path calls it without a null check,
     * so it must not be null.
     */
    private OnFightRentDetailLoaderListener mOnFightRentDetailLoaderListener;

    public FightRentDetailApiUtil(FightRentDetailActivity activity, String unionRentId, OnFightRentDetailLoaderListener onFightRentDetailLoaderListener) {
        mActivity = activity;
        mUnionRentId = unionRentId;
        mOnFightRentDetailLoaderListener = onFightRentDetailLoaderListener;

        initView();
    }

    /**
     * Relies on mActivity already being set, which the constructor does before calling this; the
     * activity must contain a view with id loading_layout or the cast and later calls fail.
     */
    private void initView() {
        mLoadingLayout = (LoadingLayout) mActivity.findViewByID(R.id.loading_layout);

        mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading);
        // Retry goes through load(), so each attempt gets a new loader whose loading and success
        // flags start out false.
        mLoadingLayout.setRetryListener(new LoadingLayout.OnRetryListener() {
            @Override
            public void retry() {
                load();
            }
        });
    }

    /**
     * This method does not reset the layout status itself; only the loader's onShowEnd changes it
     * afterwards.
     */
    public void load() {
        new FightRentDetailLoader(mActivity, mUnionRentId, mOnFightRentDetailLoaderListener, mLoadingLayout).execute();
    }

    private static class FightRentDetailLoader extends ApiRequestSocketUiCallback.UiCallback<FightRentDetail> implements
            Available {
        private String mUnionRentId;
        /**
         * Weak references let the activity and layout be collected while a request is pending;
         * every use re-reads them and stops on null.
         */
        private WeakReference<FightRentDetailActivity> mActivityRef;
        private WeakReference<LoadingLayout> mLoadingLayoutRef;
        private OnFightRentDetailLoaderListener mListener;

        /**
         * Read and written only inside the synchronized block in execute().
         */
        private boolean mIsLoading;
        private boolean mIsLoadSuccess;

        public FightRentDetailLoader(FightRentDetailActivity activity, String unionRentId, OnFightRentDetailLoaderListener listener, LoadingLayout loadingLayout) {
            setFlagShow(7);

            mActivityRef = new WeakReference<>(activity);
            mUnionRentId = unionRentId;
            mListener = listener;
            mLoadingLayoutRef = new WeakReference<>(loadingLayout);
        }

        private FightRentDetailActivity getFightRentDetailActivity() {
            return mActivityRef == null ? null : mActivityRef.get();
        }

        private LoadingLayout getLoadingLayout() {
            return mLoadingLayoutRef == null ? null : mLoadingLayoutRef.get();
        }

        /**
         * Marks the loader busy under its own monitor, then starts the request outside the lock;
         * calling execute() again on the same instance while it is busy throws IllegalAccessError
         * instead of sending a duplicate request.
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

            load();
        }

        private void notifyLoadEnd(boolean success) {
            final LoadingLayout loadingLayout = getLoadingLayout();
            if (loadingLayout != null) {
                if (success) {
                    loadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
                } else {
                    loadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                }
            }
        }


        private void load() {
            startAssestApi();
        }

        /**
         * If the activity has already been collected, no API object is created and no request is
         * sent, so the layout keeps its current state.
         */
        private void startAssestApi() {
            FightRentDetailActivity activity = getFightRentDetailActivity();

            if (activity != null) {
                FightRentDetailApi api = new FightRentDetailApi(this);
                api.setUnionRentId(mUnionRentId);
                api.execute(this);
            }
        }

        /**
         * True only while the activity is still referenced and its own isAvailable() also returns
         * true.
         */
        @Override
        public boolean isAvailable() {
            FightRentDetailActivity activity = mActivityRef.get();
            return activity != null && activity.isAvailable();
        }

        @Override
        protected void onShowLoading(ApiResponse<FightRentDetail> apiResponse, Exception exception, SocketApiResponse.SARespFrom fromCache) { // nothing
        }

        @Override
        protected void onShowProgress(ApiResponse<FightRentDetail> apiResponse, ProgressInfo progressInfo, Exception exception,
                                      SocketApiResponse.SARespFrom fromCache) { // nothing
        }

        /**
         * Checks run in order: a missing activity or layout ends silently; a network exception
         * gives a retry toast and the failed state; otherwise success needs an OK response, a
         * non-null entity and a non-null result.
         */
        @Override
        protected void onShowEnd(ApiResponse<FightRentDetail> apiResponse, Exception exception, SocketApiResponse.SARespFrom fromCache) {
            final FightRentDetailActivity activity = getFightRentDetailActivity();

            if (activity == null) {
                return;
            }

            LoadingLayout loadingLayout = getLoadingLayout();

            if (loadingLayout == null) {
                return;
            }

            // Network failures return here, so the listener's onLoaderFail is not called for them.
            if (ExceptionUtil.isNetworkException(exception)) {
                Toast.makeText(activity, "网络连接失败，请重试！", Toast.LENGTH_SHORT).show();
                loadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                return;
            }

            if ((apiResponse != null) && apiResponse.isOk() && (apiResponse.getEntity() != null)) {
                FightRentDetail result = apiResponse.getEntity().result;

                // An OK response whose result field is null still counts as a failure.
                if (result != null) {
                    // The listener is notified before the toast and the status change.
                    mListener.onLoaderSuccess(result);

                    Toast.makeText(activity, "加载成功", Toast.LENGTH_SHORT).show();
                    loadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
                } else {
                    mListener.onLoaderFail();

                    Toast.makeText(activity, "加载失败", Toast.LENGTH_SHORT).show();
                    loadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
                }

            } else {
                mListener.onLoaderFail();

                Toast.makeText(activity, "加载失败", Toast.LENGTH_SHORT).show();
                loadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
            }
        }
    }

    /**
     * 拼房详情页Api加载器监听器
     */
    public interface OnFightRentDetailLoaderListener {
        /**
         * Receives the non-null result taken from an OK response's entity.
         */
        public void onLoaderSuccess(FightRentDetail fightRentDetail);

        /**
         * Called for a non-OK or null response, a missing entity, or a null result, but not for
         * network exceptions.
         */
        public void onLoaderFail();
    }
}
