/*
 * A TextView that works as a toggle: each tap flips a checked flag, swaps between a normal and a
 * pressed background with matching text colors, and reports the new state to an optional listener.
 * Taps and setChecked both end in reSetStatus, which applies the look and then notifies. A tap
 * always flips and notifies, while setChecked does nothing when the state is already the requested
 * one.
 */
package com.quavozo.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.quavozo.app.R;

public class CheckedTextView extends TextView implements View.OnClickListener {
    private boolean isChecked;
    private StatusChangeListener mListener;

    public CheckedTextView(Context context) {
        super(context);
        initView();
    }

    public CheckedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CheckedTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }


    private void initView() {
        setBackgroundResource(R.drawable.house_radio_normal);
        setTextColor(getResources().getColor(R.color.color_666666));
        // The view is its own click listener, so a later setOnClickListener from outside replaces
        // the toggle behaviour.
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        isChecked = !isChecked;
        reSetStatus();
    }

    /**
     * Skipping an unchanged value means setting the current state neither redraws nor calls the
     * listener.
     */
    public void setChecked(boolean isChecked) {
        if (this.isChecked != isChecked) {
            this.isChecked = isChecked;
            reSetStatus();
        }
    }

    /**
     * Background and text color are applied before the listener is told, so the listener sees the
     * updated look.
     */
    private void reSetStatus() {
        if (isChecked) {
            setBackgroundResource(R.drawable.house_radio_pressed);
            setTextColor(getResources().getColor(R.color.color_theme));
        } else {
            setBackgroundResource(R.drawable.house_radio_normal);
            setTextColor(getResources().getColor(R.color.color_666666));
        }
        if (mListener != null) {
            mListener.change(isChecked);
        }
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setListener(StatusChangeListener mListener) {
        this.mListener = mListener;
    }

    public interface StatusChangeListener {
        void change(boolean isChecked);
    }
}
