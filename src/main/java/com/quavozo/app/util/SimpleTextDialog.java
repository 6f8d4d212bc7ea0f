/*
 * Shows a two-button text dialog built from the dialog_picture_upload layout and routes its button
 * taps to the caller's listeners. The constructors only store the title, message and listeners.
 * show creates a new FreeDialog whose onCreate calls initView, which finds the views, fills in the
 * text and binds the buttons. mDialog and the button views are set only through show, so every
 * other method must be called after show.
 */
package com.quavozo.app.util;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.quavozo.app.R;

import support.vx.widget.FreeDialog;

public class SimpleTextDialog {

    private Context mContext;
    private String mTitleStr;
    private String mMessageStr;
    private FreeDialog mDialog;
    private OnClickListener mOnClickListener;
    private TextView mTitle;
    private TextView mMessage;
    private View mOkBtn;
    private View mCancelBtn;
    private OnClickListener mOnCancelClickListener;

    public SimpleTextDialog(Context context, String titleStr, String messageStr, OnClickListener onClickListener) {
        this(context, titleStr, messageStr, onClickListener, null);
    }

    public SimpleTextDialog(Context context, String titleStr, String messageStr, OnClickListener onClickListener, OnClickListener onCancelLisClickListener) {
        mContext = context;
        mTitleStr = titleStr;
        mMessageStr = messageStr;
        mOnClickListener = onClickListener;
        mOnCancelClickListener = onCancelLisClickListener;
    }

    public void show() {
        // Each call builds a fresh dialog and replaces mDialog, so views and settings from an
        // earlier show are not carried over.
        mDialog = new FreeDialog(mContext, R.layout.dialog_picture_upload) {
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                initView();
            }
        };
        // Outside-touch cancel is turned on for every new dialog, so setCancelable must run after
        // show for it to stay off.
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.show();
    }

    public void dismiss() {
        mDialog.dismiss();
    }

    public void cancel() {
        mDialog.cancel();
    }

    /**
     * Despite the name, this makes the dialog non-cancelable by both the back key and touches
     * outside it.
     */
    public void setCancelable() {
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
    }

    public boolean isShowing() {
        return mDialog.isShowing();
    }

    /**
     * 隐藏取消按钮
     */
    public void goneCancelBtn() {
        // mCancelBtn is only looked up in initView, so this works only once show has created the
        // dialog.
        mCancelBtn.setVisibility(View.GONE);
    }

    private void initView() {
        mTitle = (TextView) mDialog.findViewByID(R.id.dialogTitle);
        mMessage = (TextView) mDialog.findViewByID(R.id.message);
        mOkBtn = mDialog.findViewByID(R.id.okBtn);
        mCancelBtn = mDialog.findViewByID(R.id.cancelBtn);

        mTitle.setText(mTitleStr);
        mMessage.setText(mMessageStr);
        // A listener that implements OnConfirmClickListener is wrapped, so the OK tap calls
        // onConfirm with this wrapper instead of onClick. Neither path dismisses the dialog here,
        // so the listener must do that itself, for example through the passed object.
        if (mOnClickListener instanceof OnConfirmClickListener) {
            mOkBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    OnConfirmClickListener listener = (OnConfirmClickListener) mOnClickListener;
                    listener.onConfirm(SimpleTextDialog.this);
                }
            });
        } else {
            mOkBtn.setOnClickListener(mOnClickListener);
        }

        // With no cancel listener, the cancel button just dismisses. An OnConfirmClickListener
        // gets onCancel, and any other listener gets its plain onClick.
        if (mOnCancelClickListener != null) {
            if (mOnCancelClickListener instanceof OnConfirmClickListener) {
                mCancelBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OnConfirmClickListener listener = (OnConfirmClickListener) mOnCancelClickListener;
                        listener.onCancel(SimpleTextDialog.this);
                    }
                });
            } else {
                mCancelBtn.setOnClickListener(mOnCancelClickListener);
            }
        } else {
            mCancelBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                }
            });
        }
    }

    /**
     * Lets one object handle both buttons with access to this wrapper. initView never binds it
     * directly, so its inherited onClick is not called by this class.
     */
    public static interface OnConfirmClickListener extends OnClickListener {
        public void onConfirm(SimpleTextDialog dialog);

        public void onCancel(SimpleTextDialog dialog);
    }
}
