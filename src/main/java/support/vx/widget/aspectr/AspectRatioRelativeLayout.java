/*
 * Measures as a RelativeLayout, but first lets AspectRatioMeasure turn the free edge into an exact
 * size, so the children are laid out inside the ratio-sized box.
 */
package support.vx.widget.aspectr;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/** A relative layout whose height follows its width (or width its height) by the AspectRatioView attributes. */
public class AspectRatioRelativeLayout extends RelativeLayout {

    private final AspectRatioMeasure mMeasure;

    public AspectRatioRelativeLayout(Context context) {
        this(context, null);
    }

    public AspectRatioRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMeasure = new AspectRatioMeasure(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With a fixed width of 300 and a 4:3 ratio the height spec becomes exactly round(300 * 3
        // / 4) = 225; null means no ratio is set.
        int[] specs = mMeasure.specs(widthMeasureSpec, heightMeasureSpec);
        if (specs == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            super.onMeasure(specs[0], specs[1]);
        }
    }
}
