/*
 * Shows a dialog with two wheels, one for which room a photo shows and one for how it is uploaded,
 * and reports the choice to a listener. show() creates the dialog, calls initView to bind the
 * views and buttons, then fills the wheels from the two label arrays. The OK handler maps each
 * wheel's current index back into those same arrays, turns the room label into a type constant and
 * the upload label into a boolean, calls the listener, and dismisses the dialog. A listener must
 * be set before OK is pressed, because the handler calls it directly.
 */
package com.quavozo.app.util;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quavozo.app.R;
import com.quavozo.app.widget.wheel.SimpleWheelView;
import com.quavozo.app.widget.wheel.WheelView;

import java.util.ArrayList;
import java.util.List;

import support.vx.widget.FreeDialog;

public class UploadPictrueDialog {

    /**
     * The order of these entries matters: OK indexes these arrays by wheel position, and the
     * helpers compare against fixed indexes.
     */
    private String[] mDataArray1 = new String[]{"客厅图", "卧室图", "厨房图", "卫浴图"};
    private String[] mDataArray2 = new String[]{"拍照上传", "相册上传"};

    WheelView mWheelView1;
    WheelView mWheelView2;

    String mTitle = "选择照片";
    TextView mDialogTitleText;

    Context mContext;

    OnPictureClickListener onPictureClickListener;

    /**
     * Set by markPictureType during each OK click, before the listener is called.
     */
    String mPictureType;

    public interface OnPictureClickListener {
        /**
         * isWay is true when the first entry of the upload-method wheel was chosen.
         */
        void onPictuteClick(String pictureType, boolean isWay);
    }

    public OnPictureClickListener getOnPictureClickListener() {
        return onPictureClickListener;
    }

    public void setOnPictureClickListener(OnPictureClickListener onPictureClickListener) {
        this.onPictureClickListener = onPictureClickListener;
    }

    public UploadPictrueDialog(Context context) {
        mContext = context;
    }

    FreeDialog mDialog;

    FrameLayout mOkBtn;
    FrameLayout mCancelBtn;

    public void show() {
        mDialog = new FreeDialog(mContext, R.layout.dialog_upload_photo);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.show();
        // initView runs after the dialog is shown so the dialog's layout exists, and the wheels
        // are filled only once initView has assigned them.
        initView();
        new SimpleWheelView(mContext, addData(mDataArray1), mWheelView1, 0);
        new SimpleWheelView(mContext, addData(mDataArray2), mWheelView2);
    }

    private List<String> addData(String[] arr) {
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < arr.length; i++) {
            list.add(arr[i]);
        }
        return list;
    }

    public void initView() {
        mWheelView1 = (WheelView) mDialog.findViewByID(R.id.wheelView1);
        mWheelView2 = (WheelView) mDialog.findViewByID(R.id.wheelView2);

        mDialogTitleText = (TextView) mDialog.findViewByID(R.id.dialogTitle);
        mDialogTitleText.setText(mTitle);

        mOkBtn = (FrameLayout) mDialog.findViewByID(R.id.okBtn);
        mOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Wheel positions index straight into the label arrays, so each wheel must have
                // been filled from the matching array in show().
                String wheelViewValue1 = mDataArray1[mWheelView1.getCurrentItem()];
                String wheelViewValue2 = mDataArray2[mWheelView2.getCurrentItem()];

                markPictureType(wheelViewValue1);
                boolean isWay = selectUploadPhoto(wheelViewValue2);
                onPictureClickListener.onPictuteClick(mPictureType, isWay);

                mDialog.dismiss();
            }

            private boolean selectUploadPhoto(String value2) {
                boolean isWay;
                // True only when the chosen label ends with the first entry of mDataArray2.
                if (value2.endsWith(mDataArray2[0])) {
                    isWay = true;
                } else {
                    isWay = false;
                }
                return isWay;
            }

            // Maps the chosen label to an upload type constant by comparing it with each
            // mDataArray1 entry by index.
            private void markPictureType(String value) {
                if (value.equals(mDataArray1[0])) {//客厅图片
                    mPictureType = "ALIVINGROOM";
                } else if (value.equals(mDataArray1[1])) {//卧室图片
                    mPictureType = "BEDROOM";
                } else if (value.equals(mDataArray1[2])) {//厨房图片
                    mPictureType = "KITCHEN";
                } else if (value.equals(mDataArray1[3])) {//卫浴图片
                    mPictureType = "BATHROOM";
                }
            }
        });

        mCancelBtn = (FrameLayout) mDialog.findViewByID(R.id.cancelBtn);
        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
    }
}
