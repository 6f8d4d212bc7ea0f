package com.quavozo.app.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.quavozo.app.widget.radiobutton.ValueRadioButton;

import java.util.ArrayList;
import java.util.List;

/**
 * Radio group whose ValueRadioButtons may sit in nested rows: checking one unchecks the others,
 * and the group's value is the checked button's tag (e.g. "min,max") or else its value as text,
 * "-1" when none is checked.
 */
public class RadioGroupKYJ extends LinearLayout {

    private final List<ValueRadioButton> mButtons = new ArrayList<ValueRadioButton>();
    private boolean mChanging;

    private final CompoundButton.OnCheckedChangeListener mCheckedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Only a button becoming checked clears the others; mChanging stops the handler acting
            // on the unchecks it makes itself.
            if (!isChecked || mChanging) {
                return;
            }
            mChanging = true;
            for (ValueRadioButton button : mButtons) {
                if (button != buttonView) {
                    button.setChecked(false);
                }
            }
            mChanging = false;
        }
    };

    public RadioGroupKYJ(Context context) {
        super(context);
    }

    public RadioGroupKYJ(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Buttons are collected once, after inflation. The list is cleared first so a repeat call
        // adds nothing twice; buttons added later in code are not tracked.
        mButtons.clear();
        collectButtons(this);
        for (ValueRadioButton button : mButtons) {
            button.setOnCheckedChangeListener(mCheckedListener);
        }
    }

    private void collectButtons(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // A ValueRadioButton is taken as it is, and any other ViewGroup is searched, so
            // buttons may sit in nested rows.
            if (child instanceof ValueRadioButton) {
                mButtons.add((ValueRadioButton) child);
            } else if (child instanceof ViewGroup) {
                collectButtons((ViewGroup) child);
            }
        }
    }

    /**
     * The checked button's value, or "-1" when nothing is checked.
     */
    public String getValue() {
        for (ValueRadioButton button : mButtons) {
            if (button.isChecked()) {
                // The first checked button in layout order wins.
                return valueOf(button);
            }
        }
        return "-1";
    }

    /**
     * Checks the button whose value (as getValue gives it) is value and unchecks the rest.
     */
    public void setDefaultValue(String value) {
        for (ValueRadioButton button : mButtons) {
            // With no match, all buttons are left unchecked, so getValue then returns "-1".
            button.setChecked(valueOf(button).equals(value));
        }
    }

    private static String valueOf(ValueRadioButton button) {
        // A tag such as "min,max" takes precedence over the button's value.
        return button.getTag() != null ? button.getTag().toString() : String.valueOf(button.getValue());
    }
}
