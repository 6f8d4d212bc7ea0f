/*
 * Shows a loading dialog that cannot be dismissed by Back or an outside touch, and tracks a single
 * load attempt with two flags guarded by this object's monitor. The constructor calls execute,
 * which marks the load as running and builds the dialog. The dialog's onCreate wires the Cancel
 * and Retry buttons and calls startAssestApi. When onShowEnd receives a network exception, the
 * dialog becomes a retry prompt. Any other outcome goes through notifyLoadEnd, which records the
 * result, clears the dialog references and dismisses the dialog.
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
import support.vx.lang.Available;
import support.vx.util.ExceptionUtil;
import support.vx.widget.FreeDialog;

public class OnlineLoaderUtil<T> extends ApiRequestSocketUiCallback.UiCallback<T> implements Available{

    private WeakReference<SupportActivity> mActivityRef;
    /**
     * True from execute until notifyLoadEnd. mIsLoadSuccess keeps the outcome of the last finished
     * load.
     */
    private boolean mIsLoading;
    private boolean mIsLoadSuccess;
    private FreeDialog mDialog;
    /**
     * Assigned in the dialog's onCreate and set to null by notifyLoadEnd, so both are null before
     * the dialog is created and after the load ends.
     */
    private WeakReference<TextView> mDialogText;
    private WeakReference<View> mDialogBtnRetry;

    public OnlineLoaderUtil(SupportActivity activity,boolean showDialog) {
        setFlagShow(7);
        mActivityRef = new WeakReference<SupportActivity>(activity);
        // Loading starts as soon as the object is built, so calling execute again while this load
        // runs throws.
        execute(showDialog);
    }

    private SupportActivity getPerfectInformationActivity() {
        return mActivityRef == null ? null : mActivityRef.get();
    }

    /**
     * 请求api的方法
     */
    public void execute(boolean showDialog) {
        // The check and the set happen under one lock, so two callers cannot both start a load. A
        // call during a running load throws IllegalAccessError. A call after a successful load
        // returns without doing anything. After a failed or cancelled load, a new load starts.
        synchronized (this) {
            if (mIsLoading) {
                throw new IllegalAccessError("加载已经发起，并且没有结束");
            }
            if (mIsLoadSuccess) {
                return;
            }
            mIsLoading = true;
        }
        // Runs outside the lock because it builds and shows a dialog.
        load(showDialog);
    }

    private void notifyLoadEnd(boolean success) {
        Dialog dialog;
        // The state is swapped out under the lock, and the local copy of the dialog is dismissed
        // afterwards. Calling this while no load is running throws IllegalStateException, so each
        // execute must be matched by exactly one call.
        synchronized (this) {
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
        // The isShowing check skips a dialog that is already closed, as on the cancel path.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void load(boolean showDialog){
        // The views are looked up in onCreate, which runs when show is called at the end of this
        // method.
        mDialog = new FreeDialog(mActivityRef.get(),R.layout.house_list_dialog_load_cityarea){
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                TextView dialogText = (TextView) findViewByID(R.id.text);
                dialogText.setText("提示");
                View dialogBtnCancel = findViewByID(R.id.btnCancel);
                View dialogBtnRetry = findViewByID(R.id.btnOk);

                // Kept weakly so that onShowEnd can later change the text and show Retry again.
                mDialogText = new WeakReference<>(dialogText);
                mDialogBtnRetry = new WeakReference<>(dialogBtnRetry);

                dialogBtnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // cancel fires the OnCancelListener set below, which ends the load as
                        // failed.
                        cancel();
                    }
                });
                dialogBtnRetry.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startAssestApi();
                    }
                });
                ToastUtil.showShort("加载网络");
                startAssestApi();

            }
        };
        // Back presses and outside touches cannot close the dialog. It closes only through the
        // Cancel button or through notifyLoadEnd.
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

    public void startAssestApi(){
        // Hides Retry while an attempt runs; onShowEnd shows it again on a network error. Valid
        // only after onCreate and before the load ends, while the reference is set.
        mDialogBtnRetry.get().setVisibility(View.GONE);
        getPerfectInformationActivity();
    }

    @Override
    public boolean isAvailable() {
        SupportActivity activity = mActivityRef.get();
        // Returns false once the activity is collected or unavailable, or once notifyLoadEnd has
        // cleared mDialog.
        return activity != null && activity.isAvailable() && mDialog != null;
    }

    @Override
    protected void onShowEnd(ApiResponse<T> result, Exception e,
                             SocketApiResponse.SARespFrom from) {
        // A network error keeps the load running and the dialog open, and switches the dialog to
        // an error text with Retry visible. Any other outcome ends the load, with success meaning
        // only that no exception arrived.
        if (ExceptionUtil.isNetworkException(e)) {
            final TextView textView = mDialogText.get();
            final View btnRetry = mDialogBtnRetry.get();
            // The views can already be collected; in that case nothing is updated.
            if (textView == null || btnRetry == null) {
                return;
            }
            textView.setText("网络错误\n解决问题后点击重试");
            btnRetry.setVisibility(View.VISIBLE);
        } else {
            SupportActivity activity = getPerfectInformationActivity();
            // If the activity is gone, the load is left running and the dialog is not dismissed.
            if (activity != null) {
                notifyLoadEnd(e == null);
            }
        }
    }
}
