package com.quavozo.app.widget;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * ScrollView with a bar (setTopView) that scrolls with the content until it reaches the top edge
 * and then stays there over the content.
 */
public class MyHoveringScrollView extends ScrollView {

    private View mTopView;

    public MyHoveringScrollView(Context context) {
        super(context);
    }

    public MyHoveringScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The bar to keep at the top, by its id inside this view.
     */
    public void setTopView(int id) {
        // The id must be of a view inside this one; otherwise mTopView is null and nothing hovers.
        mTopView = findViewById(id);
        updateTopView(getScrollY());
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        updateTopView(t);
    }

    private void updateTopView(int scrollY) {
        if (mTopView == null) {
            return;
        }
        int top = 0;
        View view = mTopView;
        // Sums getTop up to this view to get the bar's offset in the content. Translation is not
        // part of getTop, so the shift does not feed back into the next call.
        while (view != null && view != this) {
            top += view.getTop();
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        // With the bar at 300 and a scroll of 450, it moves down by 150 to sit at the top edge; at
        // a scroll of 300 or less it stays put.
        int shift = Math.max(0, scrollY - top);
        mTopView.setTranslationY(shift);
        // drawn over the rows that follow it while it hovers
        ViewCompat.setTranslationZ(mTopView, shift > 0 ? 1f : 0f);
    }
}
