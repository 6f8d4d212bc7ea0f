package com.quavozo.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RatingBar;

/**
 * Star bar showing a score (setRating); layouts make it read-only with android:isIndicator.
 */
public class SimpleRatingBar extends RatingBar {

    /**
     * Only the framework constructors; all behaviour is RatingBar's, so whether it is read-only is
     * decided by isIndicator.
     */
    public SimpleRatingBar(Context context) {
        super(context);
    }

    public SimpleRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleRatingBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
