/*
 * Turns HTTP responses into calls on a UiCallback posted to the UI thread. execute(uiCallback)
 * stores the callback and then starts the request. Each response is routed by its end flag and
 * progress info to onShowEnd, onShowProgress or onShowLoading, and only if the callback's flags
 * allow that call. Availability is checked both when the response arrives and again when the
 * posted runnable runs.
 */
package com.quavozo.app.api;

import com.quavozo.app.soup.api.http.HttpApiProgressInfo;
import com.quavozo.app.soup.api.http.HttpApiResponse;

import support.vx.app.SupportData;
import support.vx.lang.Available;
import support.vx.lang.ProgressInfo;
import support.vx.util.ClassUtil;

public abstract class ApiRequestHttpUiCallback<T> extends ApiRequestHttpImpl<T> {

    private UiCallback<T> mUiCallback;

    public ApiRequestHttpUiCallback(Available available) {
        super(available);
    }

    @Override
    protected void onResponse(final HttpApiResponse<ApiResponseHttp<T>> response, boolean end) {
        // A request that is no longer available drops its responses before anything is posted.
        if (!isAvailable()) {
            return;
        }
        // Read once so the posted runnables use the callback that was set when this response
        // arrived.
        final UiCallback<T> uiCallback = mUiCallback;
        if (uiCallback == null) {
            return;
        }

        final SupportData data = SupportData.getInstance();
        // The last response goes to onShowEnd; earlier ones go to onShowProgress if they carry
        // progress info, otherwise to onShowLoading.
        if (end) {
            if (uiCallback.isFlagShowSet(UiCallback.FLAG_SHOW_END)) {
                data.postUiRunnable(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again because the request can stop being available between
                        // posting and running.
                        if (isAvailable()) {
                            uiCallback.onShowEnd(response.getResult(), response.getException(),
                                    response.getFrom());
                        }
                    }
                });
            }
        }
        else {
            final HttpApiProgressInfo progressInfo = response.getProgressInfo();
            if (progressInfo != null) {
                if (uiCallback.isFlagShowSet(UiCallback.FLAG_SHOW_PROGRESS)) {
                    data.postUiRunnable(new Runnable() {
                        @Override
                        public void run() {
                            if (isAvailable()) {
                                uiCallback.onShowProgress(response.getResult(), progressInfo,
                                        response.getException(), response.getFrom());
                            }
                        }
                    });
                }
            }
            else {
                if (uiCallback.isFlagShowSet(UiCallback.FLAG_SHOW_LOADING)) {
                    data.postUiRunnable(new Runnable() {
                        @Override
                        public void run() {
                            if (isAvailable()) {
                                uiCallback.onShowLoading(response.getResult(), response.getException(),
                                        response.getFrom());
                            }
                        }
                    });
                }
            }
        }
    }

    public void execute(UiCallback<T> uiCallback) {
        ClassUtil.needStaticMemberObject(uiCallback);
        // Set before super.execute so a response delivered during dispatch finds the callback
        // instead of being dropped at the null check above.
        mUiCallback = uiCallback;
        super.execute();
    }

    /**
     * Flag set choosing which stages reach the UI; the default is loading plus end, without
     * progress.
     */
    public static class UiCallback<T> {

        public static final int FLAG_SHOW_LOADING = 0x0001;
        public static final int FLAG_SHOW_PROGRESS = 0x0002;
        public static final int FLAG_SHOW_END = 0x0004;
        public static final int FLAG_SHOW_ALL = FLAG_SHOW_LOADING | FLAG_SHOW_PROGRESS
                | FLAG_SHOW_END;

        private static final int FLAG_SHOW_MASK = 0xfffff;

        private int mFlagShow = FLAG_SHOW_LOADING | FLAG_SHOW_END;

        public void setFlagShow(int flagShow) {
            mFlagShow = flagShow;
        }

        public void addFlagShow(int flagShow) {
            mFlagShow |= flagShow;
        }

        public void removeFlagShow(int flagShow) {
            // Clears the given bits and keeps the result within the low 20 bits: removing 0x1 from
            // 0x5 leaves 0x4.
            mFlagShow &= (FLAG_SHOW_MASK & ~flagShow);
        }

        /**
         * All requested bits must be set: with 0x5, FLAG_SHOW_END (0x4) is set but FLAG_SHOW_ALL
         * (0x7) is not.
         */
        public boolean isFlagShowSet(int flagShow) {
            return (mFlagShow & flagShow) == flagShow;
        }

        protected void onShowLoading(ApiResponseHttp<T> response, Exception ex,
                                     HttpApiResponse.HARespFrom from) {
        }

        protected void onShowProgress(ApiResponseHttp<T> response,
                                      ProgressInfo progressInfo, Exception ex, HttpApiResponse.HARespFrom from) {
        }

        protected void onShowEnd(ApiResponseHttp<T> response, Exception ex,
                                 HttpApiResponse.HARespFrom from) {
        }

    }

}
