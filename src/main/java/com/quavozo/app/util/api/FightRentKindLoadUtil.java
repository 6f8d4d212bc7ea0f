/*
 * Loads the rent-kind list for one class id behind a modal dialog and hands the result to a single
 * listener. loadRentKind rejects an overlapping call, returns a cached success at once, and
 * otherwise marks a load as running and calls load(). load() builds and shows a FreeDialog whose
 * onCreate wires the cancel and retry buttons and sends the first request. The request reports
 * back through the UiCallback hooks: onShowLoading and onShowProgress update the dialog text, and
 * onShowEnd either offers retry on a network error or finishes through notifyLoadEnd.
 * notifyLoadEnd clears the dialog state, dismisses the dialog and calls the listener; the dialog's
 * cancel listener also ends there, with a null list.
 */
package com.quavozo.app.util.api;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.RentHouseKindApi;
import com.quavozo.app.api.impl.entity.RentKindNext;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.ref.WeakReference;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.util.ExceptionUtil;
import support.vx.widget.FreeDialog;

public class FightRentKindLoadUtil {

    /**
     * The loader is both the UI callback of the request and the Available object it is built with,
     * so the request's hooks are tied to this loader's activity and dialog.
     */
    public static class RentKindLoader extends ApiRequestSocketUiCallback.UiCallback<List<RentKindNext>> implements Available {
        public interface OnRentKindLoadListener {
            void onRentKindLoad(List<RentKindNext> cityArea, boolean isSuccess);
        }

        private final String mClassId;
        private OnRentKindLoadListener mPreLoadListener;
        private boolean mIsLoading;
        private boolean mIsLoadSuccess;
        /**
         * Held weakly so a loader never keeps the activity alive; isAvailable and load read it.
         */
        private WeakReference<SupportActivity> mActivityRef;
        private FreeDialog mDialog;
        // mDialogText、mDialogBtnRetry: 创建dialog后有值
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;
        // 结束后有值
        private List<RentKindNext> mRentKindList;

        public RentKindLoader(SupportActivity activity, String classId) {
            setFlagShow(7);
            mActivityRef = new WeakReference<>(activity);
            mClassId = classId;
        }

        public void loadRentKind(OnRentKindLoadListener preLoadListener) {
            // The flags are read and set under the lock, so a second call while a load runs throws
            // instead of opening a second dialog. After a successful load, the cached list goes
            // straight to the new listener and no request is sent.
            synchronized (this) {
                if (mIsLoading) {
                    throw new IllegalAccessError("区域加载已经发起，并且没有结束");
                } else if (mIsLoadSuccess) {
                    preLoadListener.onRentKindLoad(mRentKindList, true);
                    return;
                }
                mPreLoadListener = preLoadListener;
                mIsLoading = true;
            }

            load();
        }

        private void notifyLoadEnd(List<RentKindNext> rentKindList, boolean isSuccess) {
            Dialog dialog;
            OnRentKindLoadListener listener;
            // State is copied to locals and cleared under the lock, and the dismiss and callback
            // run after the lock is released. The listener may therefore call loadRentKind again:
            // it gets the cache after a success, or starts a new load after a failure.
            synchronized (this) {
                if (!mIsLoading) {
                    // Stops a second end, such as a cancel arriving after onShowEnd has already
                    // finished the load.
                    throw new IllegalStateException("区域已经加载结束或者尚未开始");
                }
                mIsLoadSuccess = isSuccess;
                mIsLoading = false;
                mRentKindList = rentKindList;
                dialog = mDialog;
                listener = mPreLoadListener;
                mDialog = null;
                mDialogText = null;
                mDialogBtnRetry = null;
                mPreLoadListener = null;
            }
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // The list is null after a cancel, or when the response carried no result.
            listener.onRentKindLoad(mRentKindList, isSuccess);
        }

        private void load() {
            // The views are looked up in onCreate and the first request starts only there, so
            // mDialogText and mDialogBtnRetry are set before any UiCallback hook reads them.
            mDialog = new FreeDialog(mActivityRef.get(), R.layout.house_list_dialog_load_cityarea) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);

                    final TextView dialogText = (TextView) findViewByID(R.id.text);
                    final View dialogBtnCancel = findViewByID(R.id.btnCancel);
                    final View dialogBtnRetry = findViewByID(R.id.btnOk);

                    mDialogText = new WeakReference<>(dialogText);
                    mDialogBtnRetry = new WeakReference<>(dialogBtnRetry);

                    dialogBtnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // cancel() fires the OnCancelListener set below, which ends the load
                            // as failed.
                            cancel();
                        }
                    });
                    dialogBtnRetry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Retry reuses the same dialog and sends a new request; mIsLoading
                            // stays true throughout.
                            startLoadRentKindList();
                        }
                    });

                    startLoadRentKindList();
                }
            };
            // With back-key and outside-touch cancel disabled, the cancel button is the only way
            // to end a load before a response arrives.
            mDialog.setCancelable(false);
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    notifyLoadEnd(null, false);
                }
            });
            mDialog.show();
        }

        private void startLoadRentKindList() {
            // Retry stays hidden while a request is in flight; onShowEnd shows it again only on a
            // network error.
            mDialogBtnRetry.get().setVisibility(View.GONE);

            RentHouseKindApi cityAreaApi = new RentHouseKindApi(this);
            cityAreaApi.setClassId(mClassId);
            cityAreaApi.execute(this);
        }

        @Override
        public boolean isAvailable() {
            SupportActivity activity = mActivityRef.get();
            // mDialog is null once a load has ended, so the loader then reports itself
            // unavailable, just as it does when the activity is gone or no longer available.
            return (activity != null && activity.isAvailable() && mDialog != null);
        }

        @Override
        protected void onShowEnd(ApiResponse<List<RentKindNext>> response, Exception exception, SocketApiResponse.SARespFrom from) {
            // A network error keeps the dialog open and the load running, so the user can either
            // retry or cancel.
            if (ExceptionUtil.isNetworkException(exception)) {
                final TextView textView = mDialogText.get();
                final View btnRetry = mDialogBtnRetry.get();
                if (textView != null && btnRetry != null) {
                    textView.setText("网络错误\n解决问题后点击重试");
                    btnRetry.setVisibility(View.VISIBLE);
                } else {
                    Logx.e("CityAreaLoader onShowEnd textView or btnRetry is null");
                }
            } else {
                // Any other outcome ends the load. The list stays null if the response, its entity
                // or its result is missing, and success means only that no exception was passed.
                List<RentKindNext> rentKind = null;
                if (response != null) {
                    ApiResponse.Entity<List<RentKindNext>> rentKindEntity = response.getEntity();
                    if (rentKindEntity != null) {
                        List<RentKindNext> rentKindList = rentKindEntity.result;
                        if (rentKindList != null) {
                            rentKind = rentKindList;
                        }
                    }
                }
                notifyLoadEnd(rentKind, exception == null);
            }
        }

        @Override
        protected void onShowLoading(ApiResponse<List<RentKindNext>> response, Exception exception, SocketApiResponse.SARespFrom from) {
            final TextView textView = mDialogText.get();
            if (textView != null) {
                textView.setText("正在加载...");
            } else {
                Logx.e("CityAreaLoader onShowLoading textView is null");
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<List<RentKindNext>> response, ProgressInfo info, Exception exception, SocketApiResponse.SARespFrom from) {
            final TextView textView = mDialogText.get();
            if (textView != null) {
                int progress = info.getProgressPercentInt();
                // A value of 0 keeps the plain loading text from onShowLoading; 42 shows the text
                // followed by "42%".
                if (progress > 0) {
                    textView.setText("正在加载..." + progress + "%");
                }
            } else {
                Logx.e("CityAreaLoader onShowProgress textView is null");
            }
        }
    }
}
