/*
 * Checks whether the logged-in user has set a payment password, then either asks for the password
 * or offers to set one. PayPasswordUtil only builds and starts a SelectPayPasswordLoader from its
 * constructor. The loader shows a blocking query dialog and sends CheckSettingPayPasswordApi with
 * the user's id. It then updates the dialog from the loading, progress and end callbacks. At the
 * end, status 0 opens a dialog that passes a six-character entry to OnPayPasswordListener; status
 * -3056 opens a prompt that leads to SettingPayPasswordActivity; anything else shows a failure
 * toast.
 */
package com.quavozo.app.util;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quavozo.app.MainData;
import com.quavozo.app.R;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.CheckSettingPayPasswordApi;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.ui.ForgetPayPasswordActivity;
import com.quavozo.app.ui.SettingPayPasswordActivity;

import java.lang.ref.WeakReference;

import support.vx.app.SupportActivity;
import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.util.EmptyUtil;
import support.vx.util.ExceptionUtil;
import support.vx.widget.FreeDialog;

public class PayPasswordUtil {

    private SupportActivity mActivity;
    /**
     * Handed to the loader only in the constructor, so a later setOnPayPasswordListener does not
     * reach a loader that is already running.
     */
    private OnPayPasswordListener mOnPayPasswordListener;

    public PayPasswordUtil(OnPayPasswordListener onPayPasswordListener, SupportActivity activity) {
        mActivity = activity;
        mOnPayPasswordListener = onPayPasswordListener;
        loadData();
    }

    private void loadData() {
        // The loader holds the listener only weakly, so the caller must keep its own strong
        // reference until the password is entered.
        SelectPayPasswordLoader loader = new SelectPayPasswordLoader(mActivity, mOnPayPasswordListener);
        loader.execute();
    }

    public void setOnPayPasswordListener(OnPayPasswordListener onPayPasswordListener){
        mOnPayPasswordListener = onPayPasswordListener;
    }

    /**
     * Runs one query through execute, load, startAssestApi, onShowEnd and notifyLoadEnd, in that
     * order. The activity, listener and dialog views are held through weak references.
     */
    public static class SelectPayPasswordLoader extends ApiRequestSocketUiCallback.UiCallback<Boolean> implements Available {
        private WeakReference<SupportActivity> mActivityRef;
        /**
         * Weak, so showPayDialog skips the password dialog once the listener has been collected.
         */
        private WeakReference<OnPayPasswordListener> mOnPayPasswordListenerRef;
        /**
         * True between execute and notifyLoadEnd. mIsLoadSuccess makes later execute calls return
         * early once a load has succeeded.
         */
        private boolean mIsLoading;
        private boolean mIsLoadSuccess;
        private FreeDialog mDialog;
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;

        public SelectPayPasswordLoader(SupportActivity activity, OnPayPasswordListener OnPayPasswordListener) {
            setFlagShow(7);
            mActivityRef = new WeakReference<SupportActivity>(activity);
            // The constructor does not start the query; execute must be called.
            mOnPayPasswordListenerRef = new WeakReference<OnPayPasswordListener>(OnPayPasswordListener);
        }

        private SupportActivity getSupportActivity() {
            return mActivityRef == null ? null : mActivityRef.get();
        }

        private OnPayPasswordListener getOnPayPasswordListener(){
            return mOnPayPasswordListenerRef == null ? null : mOnPayPasswordListenerRef.get();
        }

        public void execute() {
            // The test and the set share one lock, so only one load runs at a time. A repeat call
            // during a load throws; a call after a success does nothing.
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
            Dialog dialog;
            synchronized (this) {
                // Must be matched one-to-one with execute, or it throws IllegalStateException.
                if (!mIsLoading) {
                    throw new IllegalStateException("已经加载结束或者尚未开始");
                }
                mIsLoadSuccess = success;
                mIsLoading = false;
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
            mDialog = new FreeDialog(getSupportActivity(), R.layout.house_list_dialog_load_cityarea) {

                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);

                    TextView title = (TextView) findViewByID(R.id.title);
                    title.setText("提示");

                    TextView dialogText = (TextView) findViewByID(R.id.text);
                    dialogText.setText("正在查询...");
                    View dialogBtnCancel = findViewByID(R.id.btnCancel);
                    View dialogBtnRetry = findViewByID(R.id.btnOk);

                    mDialogText = new WeakReference<>(dialogText);
                    mDialogBtnRetry = new WeakReference<>(dialogBtnRetry);

                    dialogBtnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                           // Cancel finishes the hosting activity rather than just closing this
                           // dialog.
                           getSupportActivity().finish();
                        }
                    });
                    dialogBtnRetry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startAssestApi();
                        }
                    });
                    // The first query is sent while the dialog is being created.
                    startAssestApi();
                }
            };
            // Back presses and outside touches are ignored, so the user leaves only through Cancel
            // or the result.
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
            // Hides Retry for this attempt; onShowEnd shows it again on a network error.
            mDialogBtnRetry.get().setVisibility(View.GONE);
            SupportActivity activity = getSupportActivity();
            // No request is sent when the activity is gone or no user is logged in. In that case
            // the dialog keeps showing its querying text.
            if (activity != null) {
                MainData mainData = (MainData) MainData.getInstance();
                User user = mainData.getUserData().getLoginUser(false);
                if (user != null) {
                    CheckSettingPayPasswordApi api = new CheckSettingPayPasswordApi(this);
                    api.setUserId(user.userId);
                    // The loader itself is passed as the callback for this request.
                    api.execute(this);
                }
            }
        }

        @Override
        public boolean isAvailable() {
            SupportActivity activity = mActivityRef.get();
            return activity != null && activity.isAvailable() && mDialog != null;
        }

        @Override
        protected void onShowEnd(ApiResponse<Boolean> result, Exception e, SocketApiResponse.SARespFrom from) {
            // A network error leaves the load running and turns the dialog into a retry prompt.
            // Any other outcome is handled and then ends the load.
            if (ExceptionUtil.isNetworkException(e)) {
                final TextView textView = mDialogText.get();
                final View btnRetry = mDialogBtnRetry.get();
                if (textView == null || btnRetry == null) {
                    Logx.e("CityAreaLoader onShowEnd textView or btnRetry is null");
                    return;
                }
                textView.setText("网络错误\n解决问题后点击重试");
                btnRetry.setVisibility(View.VISIBLE);
            } else {
                SupportActivity activity = getSupportActivity();
                if (activity != null) {
                    // Chooses by status code. Status 0 opens the password dialog. Status -3056
                    // opens the set-password prompt with the set_pay_pwd_text string. Any other
                    // status, or a null result, shows a failure toast.
                    if (result != null && result.getStatusCode() == 0) {
                        showPayDialog();
                    } else if (result != null && result.getStatusCode() == -3056) {
                        setPayPwdDialog(activity.getString(R.string.set_pay_pwd_text));
                    } else {
                        ToastUtil.showShort("查询失败");
                    }
                    // The load's success depends only on the exception. For example, a -3056
                    // response without an exception counts as success, so any later execute on
                    // this loader returns immediately.
                    notifyLoadEnd(e == null);
                }
            }
        }

        /**
         * Builds a one-button prompt showing the given message; the button closes the prompt and
         * opens SettingPayPasswordActivity. Nothing is shown if the activity has been collected.
         */
        private void setPayPwdDialog(final String message) {
            final SupportActivity activity = getSupportActivity();
            if (activity != null) {
                FreeDialog dialog = new FreeDialog(activity, R.layout.dialog_vip_vouchers) {

                    @Override
                    protected void onCreate(Bundle savedInstanceState) {
                        super.onCreate(savedInstanceState);

                        TextView messageText = (TextView) findViewByID(R.id.message);
                        messageText.setText(message);
                        View btnOk = findViewById(R.id.btnOk);
                        TextView btnOkText = (TextView) findViewByID(R.id.btnOkText);
                        btnOkText.setText("立即设置");

                        btnOk.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The prompt is closed before the next screen is started.
                                cancel();
                                activity.startActivity(new Intent(activity, SettingPayPasswordActivity.class));
                            }
                        });
                    }
                };
                dialog.show();
            }
        }

        /**
         * Shown only while both the activity and the listener are still reachable; otherwise the
         * check result is dropped.
         */
        private void showPayDialog(){
            final SupportActivity activity = getSupportActivity();
            if(activity != null){
                final OnPayPasswordListener listener = getOnPayPasswordListener();
                if(listener != null) {
                    FreeDialog dialog = new FreeDialog(activity, R.layout.dialog_pay_password) {

                        @Override
                        protected void onCreate(Bundle savedInstanceState) {
                            super.onCreate(savedInstanceState);

                            View btnOk = findViewById(R.id.btnOk);
                            View btnCancel = findViewById(R.id.btnCancel);
                            final EditText passwordEdit = (EditText) findViewByID(R.id.passwordEdit);
                            View forgetPwd = findViewByID(R.id.forgetPwd);
                            btnOk.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The trimmed entry must be exactly six characters. For
                                    // example, " 12345 " trims to five characters, is rejected
                                    // with a toast, and the dialog stays open. Only the length is
                                    // checked.
                                    String pwd = passwordEdit.getText().toString().trim();
                                    if (EmptyUtil.isEmpty(pwd) || pwd.length() != 6) {
                                        ToastUtil.showShort("请输入6位的数字密码");
                                        return;
                                    }
                                    // The dialog closes before the listener runs, and the entry is
                                    // passed on as typed.
                                    cancel();
                                    listener.onCheckPassword(pwd);
                                }
                            });
                            btnCancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    cancel();
                                }
                            });
                            forgetPwd.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    cancel();
                                    activity.startActivity(new Intent(activity, ForgetPayPasswordActivity.class));
                                }
                            });
                        }
                    };
                    dialog.show();
                }
            }
        }

        @Override
        protected void onShowLoading(ApiResponse<Boolean> result, Exception e, SocketApiResponse.SARespFrom from) {
            // Sets the querying text again whenever a loading state is reported, if the view still
            // exists.
            final TextView textView = mDialogText.get();
            if (textView != null) {
                textView.setText("正在查询...");
            } else {
                Logx.e("CityAreaLoader onShowLoading textView is null");
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<Boolean> result, ProgressInfo progressInfo, Exception e, SocketApiResponse.SARespFrom from) {
            final TextView textView = mDialogText.get();
            if (textView != null) {
                // A percentage is added only when it is above zero. For example, 40 appends "40%"
                // to the querying text, while 0 leaves the text unchanged.
                int p = progressInfo.getProgressPercentInt();
                if (p > 0) {
                    textView.setText("正在查询..." + p + "%");
                }
            } else {
                Logx.e("CityAreaLoader onShowProgress textView is null");
            }

        }

    }

    public interface OnPayPasswordListener {
        void onCheckPassword(String password);
    }
}
