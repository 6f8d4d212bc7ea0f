package com.quavozo.app.widget.radiobutton;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.quavozo.app.R;

/**
 * RadioButton carrying a number (attribute value, -1 when not given) that its group reports when it
 * is checked.
 */
public class ValueRadioButton extends RadioButton {

    /**
     * Stays -1 for a button made in code, which has no attributes to read.
     */
    private int mValue = -1;

    public ValueRadioButton(Context context) {
        super(context);
    }

    public ValueRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The value is -1 when the layout does not set it. The TypedArray is recycled at once and
        // not used after.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ValueRadioButton);
        mValue = a.getInt(R.styleable.ValueRadioButton_value, -1);
        a.recycle();
    }

    public int getValue() {
        return mValue;
    }
}
