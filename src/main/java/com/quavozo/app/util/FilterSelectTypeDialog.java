/*
 * A dialog offering six exclusive choices, indexed 0 to 5, whose confirmed index is kept in
 * rentType and passed to a listener when OK is pressed. The buttons are looked up in onCreate, and
 * show restores rentType after super.show(). Check listeners clear every button and re-check only
 * the one picked. show2 is a variant that hides one container and preselects index 2 under its own
 * label.
 */
package com.quavozo.app.util;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.quavozo.app.R;

import support.vx.widget.FreeDialog;

public class FilterSelectTypeDialog extends FreeDialog {

    private RadioButton room_0, room_1, room_2, room_3, room_4, room_5;
    private LinearLayout rent_room_type0;
    private View         mOk;

    private OnChangeListener mListener;
    /**
     * This is the last confirmed index. show restores it, OK overwrites it and clearStatus sets it
     * back to 0.
     */
    public  int              rentType;

    public FilterSelectTypeDialog(Context context) {
        super(context, R.layout.dialog_filter_type_layout);
    }

    @Override
    public void show() {
        super.show();
        // Restoring after super.show() relies on onCreate having already filled the room fields by
        // then.
        initDefaultValue(rentType);
    }


    public void clearStatus() {
        rentType = 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        findView();
        setListener();
    }

    public void show2() {
        show();

        // This runs after show(), so the room_2 check replaces whatever rentType restored. The new
        // text stays on the button for later shows.
        rent_room_type0.setVisibility(View.GONE);
        room_2.setText("住宅");
        room_2.setChecked(true);
    }

    private void findView() {

        room_0 = findViewByID(R.id.room_0);
        room_1 = findViewByID(R.id.room_1);
        room_2 = findViewByID(R.id.room_2);
        room_3 = findViewByID(R.id.room_3);
        room_4 = findViewByID(R.id.room_4);
        room_5 = findViewByID(R.id.room_5);

        mOk = findViewByID(R.id.btnOk);

        rent_room_type0 = findViewByID(R.id.rent_room_type0);
    }

    private void initDefaultValue(int position) {
        // This only checks one button; the others are cleared by that button's CheckListener.
        // Values outside 0 to 5 change nothing.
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
        }
    }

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
                rentType = getRoomValue();
                // The listener from onChangeLister is called without a null check, so it must be
                // registered before OK can be pressed.
                mListener.onChangeValue(rentType);
                dismiss();
            }
        });
    }

    private int getRoomValue() {
        // The first checked button from index 0 upward wins. With none checked the result is still
        // 0; with only room_4 checked it is 4.
        int i = 0;
        if (!(room_0.isChecked())) {
            if (room_1.isChecked()) {
                i = 1;
            } else if (room_2.isChecked()) {
                i = 2;
            } else if (room_3.isChecked()) {
                i = 3;
            } else if (room_4.isChecked()) {
                i = 4;
            } else if (room_5.isChecked()) {
                i = 5;
            }
        }
        return i;
    }

    private class CheckListener implements CompoundButton.OnCheckedChangeListener {

        private int position;

        public CheckListener(int position) {
            super();
            this.position = position;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Unchecked events are ignored. On a check all six are cleared, the tapped one
            // included, and initDefaultValue re-checks this listener's position so that it stays
            // the only checked one.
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

    public interface OnChangeListener {
        public void onChangeValue(int roomValue);
    }

    public void onChangeLister(OnChangeListener listener) {
        this.mListener = listener;
    }

    public void setShowFalseView(int[] values) {
        // Each value from 0 to 5 hides its button, other values are skipped, and a null array
        // hides nothing. The room fields are set only in onCreate, so call this after the dialog
        // is created.
        if (values != null) {
            for (int i = 0; i < values.length; i++) {
                if (values[i] == 0) {
                    room_0.setVisibility(View.GONE);
                } else if (values[i] == 1) {
                    room_1.setVisibility(View.GONE);
                } else if (values[i] == 2) {
                    room_2.setVisibility(View.GONE);
                } else if (values[i] == 3) {
                    room_3.setVisibility(View.GONE);
                } else if (values[i] == 4) {
                    room_4.setVisibility(View.GONE);
                } else if (values[i] == 5) {
                    room_5.setVisibility(View.GONE);
                }
            }

        }

    }
}
