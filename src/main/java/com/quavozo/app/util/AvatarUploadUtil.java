/*
 * Uploads an avatar in two chained requests: upload starts AvatarUploadApiStep1 with the file path
 * and guid, and Step1UiCallback, on success, passes step 1's String[] result and the same guid to
 * AvatarUploadApiStep2. The caller's UiCallbackWrapper receives step 1's loading and progress
 * events and a single end event, which is either step 2's Picture result or a step 1 failure. Each
 * forwarded event is gated by the wrapper's own flag bits: 1 for loading, 2 for progress, 4 for
 * end.
 */
package com.quavozo.app.util;

import com.quavozo.app.api.ApiRequestHttpUiCallback;
import com.quavozo.app.api.ApiResponseHttp;
import com.quavozo.app.api.impl.AvatarUploadApiStep1;
import com.quavozo.app.api.impl.AvatarUploadApiStep2;
import com.quavozo.app.api.impl.entity.Picture;
import com.quavozo.app.soup.api.http.HttpApiResponse;

import support.vx.lang.Available;
import support.vx.lang.Objects;
import support.vx.lang.ProgressInfo;
import support.vx.util.AvailableUtil;
import support.vx.util.ClassUtil;

public class AvatarUploadUtil {
    public static void upload(Available available, String imageUrl, String guid, UiCallbackWrapper uiCallbackWrapper) {
        AvatarUploadApiStep1 api = new AvatarUploadApiStep1(available);
        api.setFilePath(imageUrl);
        api.setGuid(guid);

        api.execute(new Step1UiCallback(available, guid, uiCallbackWrapper));

    }

    private static class Step1UiCallback extends ApiRequestHttpUiCallback.UiCallback<String[]> {
        private final UiCallbackWrapper mCallback;
        private final String mGuid;
        private final Available mAvailable;

        public Step1UiCallback(Available available, String guid, UiCallbackWrapper callback) {
            // 7 is bits 1, 2 and 4 combined, so this callback is registered for the loading,
            // progress and end hooks it overrides.
            setFlagShow(7);
            // The Available from createAvailable is kept for step 2; when it is the very instance
            // passed in, that instance is also handed to ClassUtil.needStaticMemberObject.
            mAvailable = AvailableUtil.createAvailable(available);
            if (mAvailable == available) {
                ClassUtil.needStaticMemberObject(available);
            }

            mGuid = guid;
            mCallback = callback;

        }

        @Override
        protected void onShowLoading(ApiResponseHttp<String[]> result, Exception exception, HttpApiResponse.HARespFrom from) {
            if (mCallback != null && mCallback.isFlagShowSet(1)) {
                mCallback.onShowLoading(null, exception, from);
            }
        }

        @Override
        protected void onShowProgress(ApiResponseHttp<String[]> result, ProgressInfo progressInfo, Exception exception, HttpApiResponse.HARespFrom from) {
            if (mCallback != null && mCallback.isFlagShowSet(2)) {
                mCallback.onShowProgress(null, progressInfo, exception, from);
            }
        }

        @Override
        protected void onShowEnd(ApiResponseHttp<String[]> result, Exception exception, HttpApiResponse.HARespFrom from) {
            // Any step 1 failure, whether a reported exception or one raised by the requireNonNull
            // checks, lands in the catch below, so step 2 runs only with a non-null step 1 entity.
            try {
                if (exception != null) {
                    throw exception;
                }
                Objects.requireNonNull(result);
                Objects.requireNonNull(result.getEntity());

                AvatarUploadApiStep2 api = new AvatarUploadApiStep2(mAvailable);
                api.setGuid(mGuid);
                api.setStep1Result(result.getEntity());

                api.execute(new Step2UiCallback(mCallback));

            } catch (Exception e) {
                // Failures reach the wrapper as an end event with a null result and NETWORK as the
                // source, whatever the real source was.
                if (mCallback != null && mCallback.isFlagShowSet(4)) {
                    mCallback.onShowEnd(null, e, HttpApiResponse.HARespFrom.NETWORK);
                }

            }
        }

    }

    private static class Step2UiCallback extends ApiRequestHttpUiCallback.UiCallback<Picture> {
        private final UiCallbackWrapper mCallback;

        public Step2UiCallback(UiCallbackWrapper callback) {
            // Only the end bit is set, so step 2's loading and progress are not relayed; the
            // wrapper sees step 1's progress and then one end.
            setFlagShow(4);
            mCallback = callback;
        }

        @Override
        protected void onShowEnd(ApiResponseHttp<Picture> result, Exception exception, HttpApiResponse.HARespFrom from) {
            if (mCallback != null && mCallback.isFlagShowSet(4)) {
                mCallback.onShowEnd(result, exception, from);
            }
        }
    }


    /**
     * The overrides only call super, but they widen access to public, which lets Step1UiCallback
     * and Step2UiCallback call these hooks on a wrapper reference from outside the base class's
     * package.
     */
    public static class UiCallbackWrapper extends ApiRequestHttpUiCallback.UiCallback<Picture> {
        @Override
        public void onShowLoading(ApiResponseHttp<Picture> result, Exception exception, HttpApiResponse.HARespFrom from) {
            super.onShowLoading(result, exception, from);
        }

        @Override
        public void onShowProgress(ApiResponseHttp<Picture> result, ProgressInfo progressInfo, Exception exception, HttpApiResponse.HARespFrom from) {
            super.onShowProgress(result, progressInfo, exception, from);
        }

        @Override
        public void onShowEnd(ApiResponseHttp<Picture> result, Exception exception, HttpApiResponse.HARespFrom from) {
            super.onShowEnd(result, exception, from);
        }
    }
}
