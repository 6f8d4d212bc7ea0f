/*
 * Wraps a SimpleWheelViewDialog that lists the given strings and reports the confirmed item to a
 * callback the caller sets. The wheel dialog is built once in the constructor, starting at index 0
 * with a height of 150dp converted to pixels. Each show opens it, then attaches the listener and
 * the title. OK forwards the index and text to onItemWheelView.
 */
package com.quavozo.app.dialog;

import android.content.Context;

import com.quavozo.app.widget.wheel.SimpleWheelViewDialog;

import java.util.ArrayList;
import java.util.List;

import support.vx.util.DimenUtil;

public class FilterHomeTypeDialog {

    private String mTitle;

    /**
     * 房屋类型数据
     */
    private String[] mDataArr;

    private final Context mContext;

    private SimpleWheelViewDialog mSimpleWheelViewDialog;

    /**
     * Copies the array element by element, keeping order; an empty array gives an empty list.
     */
    public List<String> addDataList(String[] arr) {
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < arr.length; i++) {
            list.add(arr[i]);
        }
        return list;
    }

    private SimpleWheelViewDialog.OnWheelViewDialogListener mListener = new SimpleWheelViewDialog.OnWheelViewDialogListener() {
        @Override
        public void onWheelViewOk(int currentItem, String content) {
            // The callback is called without a null check, so setOnItemWheelView must be called
            // before the user can press OK.
            mOnItemWheelView.getSelect(currentItem, content);
        }

        @Override
        public void onWheelViewCancel() {

        }
    };

    public FilterHomeTypeDialog(String title, String[] mDataA, Context context) {
        this.mDataArr = mDataA;
        this.mContext = context;
        this.mTitle = title;

        mSimpleWheelViewDialog = new SimpleWheelViewDialog(mContext, addDataList(mDataArr), 0,
                DimenUtil.dp2px(150.0F));
    }

    public void show() {
        mSimpleWheelViewDialog.show();
        mSimpleWheelViewDialog.setOnWheelViewDialogListener(mListener);
        mSimpleWheelViewDialog.setWheelViewTitle(mTitle);
    }

    private onItemWheelView mOnItemWheelView;

    public interface onItemWheelView {
        void getSelect(int index, String content);
    }

    public void setOnItemWheelView(onItemWheelView listener) {
        this.mOnItemWheelView = listener;
    }

}
