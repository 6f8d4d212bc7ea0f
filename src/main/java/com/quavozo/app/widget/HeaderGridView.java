package com.quavozo.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * The grid of the one-yuan rent lists; used as a plain GridView.
 */
public class HeaderGridView extends GridView {

    /**
     * Only the framework constructors; everything else is GridView's own behaviour.
     */
    public HeaderGridView(Context context) {
        super(context);
    }

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
