/*
 * Shows a FreeDialog holding a wheel of strings and reports the user's choice through an optional
 * listener. show and showForce each build a new dialog whose onCreate runs initView and then
 * attaches a SimpleWheelView, starting at mCurrentItem, to the wheel it found. showForce also
 * hides the cancel button and turns off back and outside-tap dismissal, so only OK closes it.
 * Views found in initView, such as the title, exist only once the dialog has been created, so
 * setWheelViewTitle belongs after show.
 */
package com.quavozo.app.widget.wheel;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavozo.app.R;

import java.util.List;

import support.vx.util.DimenUtil;
import support.vx.widget.FreeDialog;

public class SimpleWheelViewDialog {
    private Context mContext;
    private FreeDialog mDialog;
    private WheelView mWheelView;
    private List<String> mList;
    private TextView mDialogTitleText;
    private int mCurrentItem;
    private View mOkBtn, mCancelBtn;
    private int mWheelHeight;
    private OnWheelViewDialogListener mOnWheelViewDialogListener;

    public SimpleWheelViewDialog(Context context, List<String> list, int currentItem) {
        // The default wheel height is 200 dp converted to pixels.
        this(context, list, currentItem, DimenUtil.dp2px(200f));
    }

    public SimpleWheelViewDialog(Context context, List<String> list, int currentItem, int wheelHeight) {
        mContext = context;
        mList = list;
        mCurrentItem = currentItem;
        mWheelHeight = wheelHeight;
    }

    public void show() {
        mDialog = new FreeDialog(mContext, R.layout.dialog_simple_wheel_view) {
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                // onCreate runs only when the dialog is shown, after the new dialog has been
                // assigned to mDialog, which initView needs in order to look up its views.
                SimpleWheelViewDialog.this.initView();
                new SimpleWheelView(SimpleWheelViewDialog.this.mContext, mList, mWheelView, mCurrentItem);
            }
        };
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.show();
    }

    public void showForce() {
        mDialog = new FreeDialog(mContext, R.layout.dialog_simple_wheel_view) {
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                SimpleWheelViewDialog.this.initView();
                // Hiding cancel, together with the two flags set below, leaves OK as the only way
                // out of this dialog.
                mCancelBtn.setVisibility(View.GONE);
                new SimpleWheelView(SimpleWheelViewDialog.this.mContext, mList, mWheelView, mCurrentItem);
            }
        };
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
    }

    public void initView() {
        mWheelView = (WheelView) mDialog.findViewByID(R.id.wheelView);
        mDialogTitleText = (TextView) mDialog.findViewByID(R.id.dialogTitle);
        // The cast requires the wheel's parent in dialog_simple_wheel_view to be a RelativeLayout;
        // only the height is replaced.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mWheelView.getLayoutParams();
        layoutParams.height = mWheelHeight;
        mWheelView.setLayoutParams(layoutParams);
        mOkBtn = mDialog.findViewByID(R.id.okBtn);
        mOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                if (mOnWheelViewDialogListener != null) {
                    // The dialog is dismissed first. The index is then read from the wheel at tap
                    // time and used for mList.get, which throws if the index lies outside the
                    // list.
                    mOnWheelViewDialogListener.onWheelViewOk(mWheelView.getCurrentItem(), mList.get(mWheelView.getCurrentItem()));
                }
            }
        });
        mCancelBtn = mDialog.findViewByID(R.id.cancelBtn);
        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                if (mOnWheelViewDialogListener != null) {
                    mOnWheelViewDialogListener.onWheelViewCancel();
                }
            }
        });
    }

    public void setWheelViewTitle(String title) {
        // A null title leaves the layout's text as it is. Called before show has created the
        // dialog, this finds a null title view.
        if (title != null) {
            mDialogTitleText.setText(title);
        }
    }

    public void setOnWheelViewDialogListener(OnWheelViewDialogListener listener) {
        mOnWheelViewDialogListener = listener;
    }

    public interface OnWheelViewDialogListener {
        public void onWheelViewOk(int index, String name);

        public void onWheelViewCancel();
    }
}
