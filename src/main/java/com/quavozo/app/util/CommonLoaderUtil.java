/*
 * Runs one API request behind a modal dialog and reports the outcome to a CommonLoaderListener.
 * excute builds a CommonLoader and calls execute, which marks the load as started and calls load.
 * load shows the dialog, whose onCreate wires the buttons and sends the first request. A network
 * failure keeps the dialog open with a retry button; any other result notifies the listener and
 * ends the load through notifyLoadEnd. mIsLoading and mIsLoadSuccess are shared by these steps and
 * guarded by the loader's own lock.
 */
package com.quavozo.app.util;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.ref.WeakReference;

import support.vx.app.SupportActivity;
import support.vx.app.SupportFragment;
import support.vx.lang.Available;
import support.vx.util.ExceptionUtil;
import support.vx.widget.FreeDialog;

public class CommonLoaderUtil {

    public static <T> void excute(SupportActivity activity, ApiRequestSocketUiCallback<T> api, CommonLoaderListener<T> listener) {
        new CommonLoader<T>(activity, api, listener).execute();
    }

    public static <T> void excute(SupportFragment fragment, ApiRequestSocketUiCallback<T> api, CommonLoaderListener<T> listener) {
        new CommonLoader<T>(fragment, api, listener).execute();
    }

    private static class CommonLoader<T> extends ApiRequestSocketUiCallback.UiCallback<T> implements Available {

        /**
         * Only one of the two owner references is set, depending on which constructor ran; weak
         * references keep the loader from holding the activity or fragment in memory.
         */
        private WeakReference<SupportActivity> mActivityRef;
        private WeakReference<SupportFragment> mFragmentRef;

        private final ApiRequestSocketUiCallback<T> mApi;
        private CommonLoaderListener<T> mCommonLoaderListener;
        private FreeDialog mDialog;
        /**
         * The dialog views are filled in onCreate and nulled by notifyLoadEnd, so callbacks
         * null-check them in case a response arrives after the load has ended.
         */
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;
        /**
         * mIsLoading is true from execute until notifyLoadEnd. Once mIsLoadSuccess is true, later
         * execute calls do nothing.
         */
        private boolean mIsLoading;
        private boolean mIsLoadSuccess;

        public CommonLoader(SupportActivity activity, ApiRequestSocketUiCallback<T> api, CommonLoaderListener<T> commonLoaderListener) {
            super();
            setFlagShow(7);
            mActivityRef = new WeakReference<SupportActivity>(activity);
            mApi = api;
            mCommonLoaderListener = commonLoaderListener;
        }

        public CommonLoader(SupportFragment fragment, ApiRequestSocketUiCallback<T> api, CommonLoaderListener<T> commonLoaderListener) {
            super();
            setFlagShow(7);
            mFragmentRef = new WeakReference<SupportFragment>(fragment);
            mApi = api;
            mCommonLoaderListener = commonLoaderListener;
        }

        private SupportActivity getSupportActivity() {
            return mActivityRef == null ? null : mActivityRef.get();
        }

        private SupportFragment getSupportFragment() {
            return mFragmentRef == null ? null : mFragmentRef.get();
        }

        private SupportActivity getHostActivity() {
            SupportActivity activity = getSupportActivity();
            if (activity != null) return activity;
            SupportFragment fragment = getSupportFragment();
            if (fragment != null && fragment.getActivity() instanceof SupportActivity) {
                return (SupportActivity) fragment.getActivity();
            }
            return null;
        }

        public void execute() {
            // The check-and-set runs under the lock so two execute calls cannot both start a load;
            // a second call while loading only shows a toast.
            synchronized (this) {
                if (mIsLoading) {
                    ToastUtil.showShort("加载已经发起，并且没有结束");
                    return;
                }
                if (mIsLoadSuccess) return;
                mIsLoading = true;
            }
            load();
        }

        private void notifyLoadEnd(boolean isSuccess) {
            Dialog dialog;
            synchronized (this) {
                if (!mIsLoading) {
                    ToastUtil.showShort("已经加载结束或者尚未开始");
                    return;
                }
                mIsLoadSuccess = isSuccess;
                mIsLoading = false;
                // The dialog is taken and its fields cleared under the lock, then dismissed
                // outside it; load sets mDialog before any path reaches here.
                dialog = mDialog;
                mDialog = null;
                mDialogText = null;
                mDialogBtnRetry = null;
            }
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        private void load() {

            // The request is sent from the dialog's onCreate, so the retry view reference exists
            // before startAssestApi reads it.
            mDialog = new FreeDialog(getHostActivity(), R.layout.house_list_dialog_load_cityarea) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);

                    TextView dialogText = (TextView) findViewByID(R.id.text);
                    dialogText.setText("正在连接...");
                    ((TextView) findViewByID(R.id.title)).setText("提示");
                    View dialogBtnCancel = findViewByID(R.id.btnCancel);
                    View dialogBtnRetry = findViewByID(R.id.btnOk);
                    mDialogText = new WeakReference<TextView>(dialogText);
                    mDialogBtnRetry = new WeakReference<View>(dialogBtnRetry);

                    dialogBtnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // cancel() fires the OnCancelListener below, which ends the load as a
                            // failure; setCancelable(false) stops the back key, not this explicit
                            // call.
                            cancel();
                        }
                    });
                    dialogBtnRetry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startAssestApi();
                        }
                    });

                    startAssestApi();
                }
            };
            mDialog.setCancelable(false);
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    notifyLoadEnd(false);
                }
            });
            mDialog.show();
        }

        private void startAssestApi() {
            // Retry is hidden for each attempt, and onShowEnd shows it again on a network error.
            // No request is sent once both owner references are gone.
            mDialogBtnRetry.get().setVisibility(View.GONE);
            SupportActivity activity = getSupportActivity();
            SupportFragment fragment = getSupportFragment();
            if (activity != null || fragment != null) {
                mApi.execute(this);
            }
        }

        @Override
        public boolean isAvailable() {
            SupportActivity activity = getHostActivity();
            // Becomes false once the host activity is gone or unavailable, or once notifyLoadEnd
            // has cleared mDialog.
            return (activity != null && activity.isAvailable() && mDialog != null);
        }

        @Override
        protected void onShowEnd(ApiResponse<T> apiResponse, Exception exception, SocketApiResponse.SARespFrom sarFrom) {

            if (ExceptionUtil.isNetworkException(exception)) {
                // On a network failure the load stays open, so the dialog remains with its retry
                // button; if a finished load has already cleared the references, this does
                // nothing.
                if (mDialogText == null || mDialogBtnRetry == null) return;
                TextView textView = mDialogText.get();
                View btnRetry = mDialogBtnRetry.get();
                if (textView == null || btnRetry == null) return;
                textView.setText("网络错误\n解决问题后点击重试");
                btnRetry.setVisibility(View.VISIBLE);
            } else {
                SupportActivity activity = getSupportActivity();
                SupportFragment fragment = getSupportFragment();
                // If both owners are gone, the response is dropped without notifying the listener
                // or ending the load.
                if (activity == null && fragment == null) return;
                // An OK response with no entity or a null result calls neither listener method,
                // yet the load still ends as a success when there was no exception.
                if (apiResponse != null && apiResponse.isOk()) {
                    ApiResponse.Entity<T> entity = apiResponse.getEntity();
                    if (entity != null && entity.result != null) {
                        T t = entity.result;
                        if (mCommonLoaderListener != null) {
                            mCommonLoaderListener.onSuccess(t);
                        }
                    }
                } else {
                    if (mCommonLoaderListener != null) {
                        mCommonLoaderListener.onFailed();
                    }
                }
                // Success is judged by the exception alone, so a non-OK response without an
                // exception calls onFailed but still sets mIsLoadSuccess, and later execute calls
                // then return early.
                notifyLoadEnd(exception == null);
            }
        }

    }

    public interface CommonLoaderListener<T> {
        public void onSuccess(T result);

        public void onFailed();
    }
}
