/*
 * Runs a CommonApi request until it succeeds once and passes its result to subclass hooks.
 * CommonLoader is the request's UI callback. execute marks a load as running and starts the
 * request, then onShowEnd picks onSucceed or onFaild and ends the load through notifyLoadEnd. The
 * activity is held weakly, and both availability and whether the request is sent depend on it
 * still existing.
 */
package com.quavozo.app.httpparams;

import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.ref.WeakReference;

import support.vx.app.SupportActivity;
import support.vx.lang.Available;
import support.vx.lang.ProgressInfo;
import support.vx.util.ExceptionUtil;

/**
 * Description:网络请求工具类
 */
public class CommonLoaderUtil {
    public static abstract class CommonLoader<T> extends ApiRequestSocketUiCallback.UiCallback<T> implements Available {
        private boolean mIsLoading;
        private boolean mIsLoadSuccess;

        /**
         * Weak so that a pending request does not keep the activity alive.
         */
        private WeakReference<SupportActivity> mActivityRef;

        private CommonApi<T> mApi;

        public CommonLoader(SupportActivity activity, CommonApi<T> api) {
            setFlagShow(7);
            mActivityRef = new WeakReference<SupportActivity>(activity);
            mApi = api;
        }

        private SupportActivity getSupportActivity() {
            return mActivityRef == null ? null : mActivityRef.get();
        }

        /**
         * A second call while a load is running throws IllegalAccessError. After a load ended
         * without an exception, it returns at once without loading again. The flags are changed
         * under the lock, but the request is started outside it.
         */
        public void execute() {
            synchronized(this) {
                if(mIsLoading) {
                    throw new IllegalAccessError("加载已经发起，并且没有结束");
                }else {
                    if(mIsLoadSuccess) {
                        return;
                    }else {
                        mIsLoading = true;
                    }
                }
            }
            load();
        }

        /**
         * Records whether the load counts as successful; calling it when no load is running, such
         * as on a second end callback, throws IllegalStateException.
         */
        private void notifyLoadEnd(boolean success) {
            synchronized(this) {
                if(!mIsLoading) {
                    throw new IllegalStateException("已经加载结束或者尚未开始");
                }
                mIsLoadSuccess = success;
                mIsLoading = false;
            }
        }

        private void load() {
            startAssestApi();
        }

        /**
         * If the activity is already gone the request is not sent and mIsLoading stays true, so a
         * later execute throws.
         */
        private void startAssestApi() {
            SupportActivity activity = getSupportActivity();
            if(activity != null) {
                mApi.execute(this);
            }
        }

        @Override
        public boolean isAvailable() {
            // The constructor always sets mActivityRef, so it needs no null check here.
            SupportActivity activity = mActivityRef.get();
            return activity != null && activity.isAvailable();
        }

        @Override
        protected void onShowLoading(ApiResponse<T> a, Exception ex, SocketApiResponse.SARespFrom respFrom) {
            super.onShowLoading(a, ex, respFrom);
            onLoading(a, ex, respFrom);
        }

        @Override
        protected void onShowEnd(ApiResponse<T> a, Exception ex, SocketApiResponse.SARespFrom respFrom) {
            // On a network exception neither callback runs; the loading flag is cleared so the
            // request may be run again.
            if(!ExceptionUtil.isNetworkException(ex)) {
                // If the activity is gone, no hook runs and the running flag is left set.
                SupportActivity activity = getSupportActivity();
                if(activity != null) {
                    if(a != null && a.isOk()) {
                        // 忽略data为null时,正常返回
                        if(a.getEntity() != null && a.getEntity().result != null) {
                            onSucceed(a, ex, respFrom);
                        }
                    }else {
                        onFaild(a, ex, respFrom);
                    }
                    // Success here means only that ex was null, so a non-ok response without an
                    // exception still marks the load successful, and later execute calls return
                    // early.
                    notifyLoadEnd(ex == null);
                }
            }else {
                notifyLoadEnd(false);
            }

        }

        @Override
        protected void onShowProgress(ApiResponse<T> a, ProgressInfo pi, Exception ex, SocketApiResponse.SARespFrom respFrom) {
            super.onShowProgress(a, pi, ex, respFrom);
            onProgress(a, pi, ex, respFrom);
        }

        /**
         * Called only for an ok response whose entity and result are both non-null.
         */
        public abstract void onSucceed(ApiResponse<T> a, Exception ex, SocketApiResponse.SARespFrom respFrom);

        /**
         * Called for a null or non-ok response that did not come with a network exception.
         */
        public abstract void onFaild(ApiResponse<T> a, Exception ex, SocketApiResponse.SARespFrom respFrom);

        public void onLoading(ApiResponse<T> a, Exception ex, SocketApiResponse.SARespFrom respFrom) {
        }

        public void onProgress(ApiResponse<T> a, ProgressInfo pi, Exception ex, SocketApiResponse.SARespFrom respFrom) {

        }
    }
}
