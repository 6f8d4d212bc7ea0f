/*
 * Radio group whose children are ValueRadioButtons with integer values, letting callers read and
 * set the selection by value instead of by view id. init installs the platform checked-change
 * listener, which forwards to two optional callbacks: selected() on the first check only and
 * change() on every check. getValue and setValue both walk every child and cast it, so any other
 * child type throws ClassCastException.
 */
package com.quavozo.app.widget.radiobutton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

public class ValueRadioGroup extends RadioGroup {
    /**
     * Set on the first checked change that happens while a selected listener is present and never
     * cleared, so selected() fires at most once per instance.
     */
    private boolean mHasValue;
    private int mValue = -1;
    private OnSelectedListener mListener;
    private OnCheckedChangeListener mChangerListener;

    public ValueRadioGroup(Context context) {
        super(context);
        init();

    }

    public ValueRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // The argument is RadioGroup's own listener type, so this reaches the superclass method;
        // the overload declared below only stores this class's callback.
        setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (!mHasValue && mListener != null) {
                    mHasValue = true;
                    mListener.selected();
                }
                if (mChangerListener != null) {
                    mChangerListener.change();
                }
            }
        });

    }

    private void getChildValue() {
        int n = getChildCount();
        for (int i = 0; i < n; i++) {
            ValueRadioButton v = (ValueRadioButton) getChildAt(i);
            // If several children report checked, the last one in child order wins; if none does,
            // mValue keeps its previous value, which is -1 at first.
            if (v.isChecked()) {
                mValue = v.getValue();
            }
        }
    }

    public int getValue() {
        getChildValue();
        return mValue;
    }

    public void setValue(int value) {
        int n = this.getChildCount();
        for (int i = 0; i < n; i++) {
            ValueRadioButton v = (ValueRadioButton) this.getChildAt(i);
            if (v.getValue() == value) {
                v.setChecked(true);
            } else {
                v.setChecked(false);
            }

        }
        // Resetting the cache means that when no child ends up checked, getValue returns -1
        // instead of the previous selection.
        if (value < 0) {
            mValue = -1;
        }
    }

    public void setOnSelectedListener(OnSelectedListener listener) {
        mListener = listener;
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mChangerListener = listener;
    }

    public interface OnSelectedListener {
        void selected();
    }

    public interface OnCheckedChangeListener {
        void change();
    }
}
