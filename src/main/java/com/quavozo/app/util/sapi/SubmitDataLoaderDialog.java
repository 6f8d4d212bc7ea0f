/*
 * Shows a modal progress dialog while one socket API command is sent with a caller's parameter
 * map, and hands the response to a listener. The outer class only holds the cancel/retry listener
 * and forwards calls to its nested loader, which does the work. execute guards against overlapping
 * or repeated runs, then load builds and shows the dialog, and the dialog's onCreate sends the
 * request through SupportDataApi. The loading and progress callbacks update the dialog text.
 * onShowEnd either offers a retry after a network error or passes the result on, closes the dialog
 * and records the outcome through notifyLoadEnd.
 */
package com.quavozo.app.util.sapi;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.util.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import support.vx.app.SupportActivity;
import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.util.EmptyUtil;
import support.vx.util.ExceptionUtil;
import support.vx.widget.FreeDialog;

public class SubmitDataLoaderDialog {
    private SubmitDataLoader mSubData;
    private OnLoaderDialogOperationListener mOnLoaderDialogOperationListener;

    public interface OnLoaderDialogOperationListener {
        void onCancel();

        void onRetry();
    }

    /**
     * The loader keeps only a weak reference to this object, and reaches
     * mOnLoaderDialogOperationListener through it.
     */
    public SubmitDataLoaderDialog(SupportActivity activity, Map<String, Object> params, int commandId, boolean isUser) {
        mSubData = new SubmitDataLoader(activity, params, commandId, isUser,this);
    }

    /**
     * Writes the same field as setEndLister; the listener is called from onShowEnd for every
     * outcome that is not a network error.
     */
    public void onLoadEndLister(DialogOnLoaderListener onLoadListener) {
        mSubData.onLoadListener = onLoadListener;
    }

    /**
     * Calls made while a request is running, or after one has succeeded, return without doing
     * anything.
     */
    public void execute() {
        mSubData.execute();
    }

    public void setOnLoaderDialogOperationListener(OnLoaderDialogOperationListener onLoaderDialogOperationListener) {
        this.mOnLoaderDialogOperationListener = onLoaderDialogOperationListener;
    }

    /**
     * Passed to SupportDataApi as its Available; isAvailable reports true only while the activity
     * is alive and available and a dialog is set.
     */
    public static class SubmitDataLoader extends ApiRequestSocketUiCallback.UiCallback implements Available {
        private WeakReference<SupportActivity> mActivityRef;
        private WeakReference<SubmitDataLoaderDialog> mSubmitDataLoaderDialogRef;
        private int mCommandId;
        /**
         * Both flags are read and written only inside synchronized (this), in execute and
         * notifyLoadEnd.
         */
        private boolean mIsLoading;
        private boolean mIsLoadSuccess;
        private FreeDialog mDialog;
        /**
         * These view references are set in the dialog's onCreate and cleared by notifyLoadEnd.
         */
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;
        private Map<String, Object> mParams = new HashMap<String, Object>();
        private DialogOnLoaderListener onLoadListener;
        private boolean isUser = false;

        public SubmitDataLoader(SupportActivity activity, Map<String, Object> params, int commandId, boolean isUser, SubmitDataLoaderDialog dialog) {
            setFlagShow(7);
            mActivityRef = new WeakReference<SupportActivity>(activity);
            mSubmitDataLoaderDialogRef = new WeakReference<SubmitDataLoaderDialog>(dialog);
            this.mParams = params;
            mCommandId = commandId;
            this.isUser = isUser;
        }

        public void setEndLister(DialogOnLoaderListener onLoadListener) {
            this.onLoadListener = onLoadListener;
        }

        private SupportActivity getAddVipActivity() {
            return mActivityRef == null ? null : mActivityRef.get();
        }

        private SubmitDataLoaderDialog getSubmitDataLoaderDialog() {
            return mSubmitDataLoaderDialogRef == null ? null : mSubmitDataLoaderDialogRef.get();
        }

        public void execute() {
            // The check and the set of mIsLoading happen under one lock, so two concurrent calls
            // cannot both reach load; load itself runs outside the lock.
            synchronized (this) {
                if (mIsLoading) {
                    return;
                }

                if (mIsLoadSuccess == true) {
                    return;
                }

                mIsLoading = true;
            }
            load();
        }

        private void notifyLoadEnd(boolean b) {
            Dialog dialog = null;
            synchronized (this) {
                // When nothing is loading the method returns, so only the first end notification
                // of a run records a result.
                if (!mIsLoading) {
                    return;
                }

                mIsLoadSuccess = b;
                mIsLoading = false;

                // The dialog is taken and the fields are cleared under the lock; with mDialog
                // null, isAvailable returns false for any later callback. Dismissal happens after
                // the lock is released.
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
            mDialog = new FreeDialog(mActivityRef.get(), R.layout.house_list_dialog_load_cityarea) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);

                    TextView tv_title = (TextView) findViewByID(R.id.text);
                    tv_title.setText("提示");
                    TextView tv_content = (TextView) findViewByID(R.id.title);
                    tv_content.setText("提交信息");
                    View dialogBtnCancel = findViewByID(R.id.btnCancel);
                    View dialogBtnRetry = findViewByID(R.id.btnOk);

                    mDialogText = new WeakReference<TextView>(tv_title);
                    mDialogBtnRetry = new WeakReference<View>(dialogBtnRetry);

                    // 取消
                    final SubmitDataLoaderDialog dialog = getSubmitDataLoaderDialog();
                    dialogBtnCancel.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // cancel() is the dialog's own method; it fires the OnCancelListener
                            // set below, which ends the run with notifyLoadEnd(false).
                            cancel();
                            if (dialog != null && dialog.mOnLoaderDialogOperationListener != null) {
                                dialog.mOnLoaderDialogOperationListener.onCancel();
                            }
                        }
                    });
                    // 重试
                    dialogBtnRetry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Retry informs the listener first and then sends the same request
                            // again; startAssestApi hides the retry button again.
                            if (dialog != null && dialog.mOnLoaderDialogOperationListener != null) {
                                dialog.mOnLoaderDialogOperationListener.onRetry();
                            }
                            startAssestApi();
                        }
                    });

                    // The first request is sent here, after the view references exist, so the
                    // callbacks can find the text and the button.
                    startAssestApi();
                }
            };
            // Back presses and outside touches cannot close the dialog; only the Cancel button
            // cancels it.
            mDialog.setCancelable(false);
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // 界面取消
                    // 通知 请求结果
                    notifyLoadEnd(false);
                }
            });
            mDialog.show();
        }

        private void startAssestApi() {
            // The retry button stays hidden until onShowEnd sees a network error.
            mDialogBtnRetry.get().setVisibility(View.GONE);
            SupportActivity activity = getAddVipActivity();
            if (activity == null) {
                mDialog.dismiss();
            } else {
                SupportDataApi api = new SupportDataApi(this, mCommandId);
                // User mode needs a logged-in user with a non-empty userId. Without one it shows a
                // toast and ends the run as failed without sending anything.
                if (isUser) {
                    MainData data = (MainData) MainData.getInstance();
                    User user = data.getUserData().getLoginUser(true);
                    if (user == null || EmptyUtil.isEmpty(user.userId)) {
                        ToastUtil.showShort("登录无效，请重新登录");
                        notifyLoadEnd(false);
                        return;
                    }
                    // Page and page size stay -1 here, so SupportDataApi adds no start or rows
                    // keys, only userId.
                    api.initParams(mParams, user.userId);
                    api.execute(this);
                    return;
                }
                api.initParams(mParams);
                api.execute(this);
            }
        }

        @Override
        public boolean isAvailable() {
            SupportActivity activity = mActivityRef.get();
            return activity != null && activity.isAvailable() && mDialog != null;
        }

        @Override
        protected void onShowEnd(ApiResponse result, Exception exception, SocketApiResponse.SARespFrom from) {
            // After a network error the dialog stays open and mIsLoading stays true, so only the
            // retry button can send the request again.
            if (ExceptionUtil.isNetworkException(exception)) {
                TextView textView = mDialogText.get();
                View btnRetry = mDialogBtnRetry.get();
                if (textView != null && btnRetry != null) {
                    textView.setText("网络错误\n解决问题后点击重试");
                    btnRetry.setVisibility(View.VISIBLE);
                } else {
                    Logx.e("AddVipLoader onShowEnd textView or btnRetry is null");
                }
            } else {
                SupportActivity activity = getAddVipActivity();
                if (activity == null) {
                    return;
                }
                // The listener also gets the result for exceptions that are not network errors;
                // success is recorded only when exception is null.
                if (onLoadListener != null) {
                    onLoadListener.onShowEnd(result);
                }
                // Dismissing first means the isShowing check in notifyLoadEnd then skips a second
                // dismiss.
                mDialog.dismiss();
                notifyLoadEnd(exception == null);
            }
        }

        @Override
        protected void onShowLoading(ApiResponse result, Exception exception, SocketApiResponse.SARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                textView.setText("正在提交申请信息...");
            } else {
                Logx.e("AddVipLoader onShowLoading textView is null");
            }
        }

        @Override
        protected void onShowProgress(ApiResponse result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                int p = progressInfo.getProgressPercentInt();
                // A progress of 0 leaves the plain loading text without a percentage.
                if (p > 0) {
                    textView.setText("正在提交申请信息..." + p + "%");
                }
            } else {
                Logx.e("AddVipLoader onShowProgress textView is null");
            }
        }
    }

    public interface DialogOnLoaderListener {

        void onShowEnd(ApiResponse result);


    }
}
