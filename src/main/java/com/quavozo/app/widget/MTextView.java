package com.quavozo.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView for mixed Chinese and Latin text set with setMText.
 */
public class MTextView extends TextView {

    public MTextView(Context context) {
        super(context);
    }

    public MTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Passes the text to setText unchanged.
     */
    public void setMText(CharSequence text) {
        setText(text);
    }
}
