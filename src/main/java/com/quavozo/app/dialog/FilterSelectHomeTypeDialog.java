/*
 * Shows six single-choice room buttons in a dialog and reports the chosen button's value when OK
 * is pressed. onCreate finds the buttons and gives each a CheckListener that clears the group and
 * re-checks its own button. show re-applies rentType as the preselected button index. OK stores
 * getRoomValue into rentType, notifies the listener set through onChangeLister, then dismisses.
 */
package com.quavozo.app.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import com.quavozo.app.R;
import com.quavozo.app.widget.radiobutton.ValueRadioButton;

import support.vx.widget.FreeDialog;

public class FilterSelectHomeTypeDialog extends FreeDialog {

    /**
     * Holds the last confirmed value. show treats it as a button index from 0 to 5, and
     * clearStatus sets it back to 0.
     */
    public int rentType;

    public FilterSelectHomeTypeDialog(Context context) {
        super(context, R.layout.dialog_filter_type_layout);
    }

    @Override
    public void show() {
        // Runs first so that onCreate, where findView assigns the buttons, has happened before
        // initDefaultValue checks one of them.
        super.show();
        initDefaultValue(rentType);
    }

    public void clearStatus() {
        // Only resets the stored value, so the next show checks room_0; the buttons keep their
        // current states until then.
        rentType = 0;
    }

    private ValueRadioButton room_0;

    private ValueRadioButton room_1;

    private ValueRadioButton room_2;

    private ValueRadioButton room_3;

    private ValueRadioButton room_4;

    private ValueRadioButton room_5;

    private OnChangeListener mListener;

    /**
     * 确认按钮
     */
    private View mOk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // findView must come before setListener, which dereferences every button field that
        // findView assigns.
        findView();
        setListener();
    }

    private void findView() {
        room_0 = (ValueRadioButton) findViewByID(R.id.room_0);
        room_1 = (ValueRadioButton) findViewByID(R.id.room_1);
        room_2 = (ValueRadioButton) findViewByID(R.id.room_2);
        room_3 = (ValueRadioButton) findViewByID(R.id.room_3);
        room_4 = (ValueRadioButton) findViewByID(R.id.room_4);
        room_5 = (ValueRadioButton) findViewByID(R.id.room_5);

        mOk = findViewByID(R.id.btnOk);
    }

    /**
     * 初始化默认的选择的type
     *
     * @param position
     */
    private void initDefaultValue(int position) {
        // Positions outside 0 to 5 check nothing and leave the current button states as they are.
        switch (position) {
            case 0:
                room_0.setChecked(true);
                break;
            case 1:
                room_1.setChecked(true);
                break;
            case 2:
                room_2.setChecked(true);
                break;
            case 3:
                room_3.setChecked(true);
                break;
            case 4:
                room_4.setChecked(true);
                break;
            case 5:
                room_5.setChecked(true);
                break;

            default:
                break;
        }
    }

    /**
     * 设置监听器
     */
    private void setListener() {
        room_0.setOnCheckedChangeListener(new CheckListener(0));
        room_1.setOnCheckedChangeListener(new CheckListener(1));
        room_2.setOnCheckedChangeListener(new CheckListener(2));
        room_3.setOnCheckedChangeListener(new CheckListener(3));
        room_4.setOnCheckedChangeListener(new CheckListener(4));
        room_5.setOnCheckedChangeListener(new CheckListener(5));

        mOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mListener is called without a null check, so onChangeLister must have been
                // called before OK is pressed.
                rentType = getRoomValue();
                mListener.onChangeValue(rentType);
                dismiss();
            }
        });
    }

    /**
     * 单选 监听器
     */
    private class CheckListener implements CompoundButton.OnCheckedChangeListener {
        private int position = 0;

        public CheckListener(int pos) {
            this.position = pos;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Only a true event acts, so the false events raised while clearing the six buttons do
            // nothing here. Re-checking then goes through initDefaultValue with this listener's
            // own position.
            if (isChecked) {
                room_0.setChecked(false);
                room_1.setChecked(false);
                room_2.setChecked(false);
                room_3.setChecked(false);
                room_4.setChecked(false);
                room_5.setChecked(false);
                initDefaultValue(position);
            }

        }
    }

    /**
     * 获取当前选择的房屋类型
     *
     * @return
     */
    private int getRoomValue() {
        // Scans room_0 to room_5 in order and returns the value of the first checked button whose
        // value is positive. For example, room_2 checked with value 3 returns 3; a checked button
        // with value 0, or no checked button, returns 0.
        int roomValue = 0;

        roomValue = room_0.getValue();
        if (room_0.isChecked() && roomValue > 0) {
            return roomValue;
        }

        roomValue = room_1.getValue();
        if (room_1.isChecked() && roomValue > 0) {
            return roomValue;
        }

        roomValue = room_2.getValue();
        if (room_2.isChecked() && roomValue > 0) {
            return roomValue;
        }

        roomValue = room_3.getValue();
        if (room_3.isChecked() && roomValue > 0) {
            return roomValue;
        }

        roomValue = room_4.getValue();
        if (room_4.isChecked() && roomValue > 0) {
            return roomValue;
        }

        roomValue = room_5.getValue();
        if (room_5.isChecked() && roomValue > 0) {
            return roomValue;
        }

        return 0;
    }

    /**
     * 设置监听器
     *
     * @param listener
     */
    public void onChangeLister(OnChangeListener listener) {
        this.mListener = listener;
    }

    public interface OnChangeListener {
        void onChangeValue(int rentType);
    }

}
