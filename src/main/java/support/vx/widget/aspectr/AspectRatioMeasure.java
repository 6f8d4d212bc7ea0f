package support.vx.widget.aspectr;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import support.vx.R;

/**
 * The AspectRatioView attributes of one view: which edge its layout fixes (width by default) and
 * the width:height ratio that gives the other edge.
 */
final class AspectRatioMeasure {

    static final int FIXED_WIDTH = 0;
    static final int FIXED_HEIGHT = 1;

    private float mWidth;
    private float mHeight;
    private int mFixedEdge = FIXED_WIDTH;

    AspectRatioMeasure(Context context, AttributeSet attrs) {
        // A view built in code has no attrs. Its ratio stays 0:0, so specs returns null and no
        // ratio applies.
        if (attrs == null) {
            return;
        }
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AspectRatioView);
        mWidth = a.getFloat(R.styleable.AspectRatioView_aspectRatioWidth, 0);
        mHeight = a.getFloat(R.styleable.AspectRatioView_aspectRatioHeight, 0);
        // Any value other than FIXED_HEIGHT is treated as a fixed width.
        mFixedEdge = a.getInt(R.styleable.AspectRatioView_aspectRatioFixedEdge, FIXED_WIDTH);
        a.recycle();
    }

    /** Measure specs {width, height} with the free edge made exact from the fixed one, or null. */
    int[] specs(int widthMeasureSpec, int heightMeasureSpec) {
        // Both parts must be positive. A zero or negative value disables the ratio and avoids
        // dividing by zero.
        if (mWidth <= 0 || mHeight <= 0) {
            return null;
        }
        if (mFixedEdge == FIXED_HEIGHT) {
            int height = View.MeasureSpec.getSize(heightMeasureSpec);
            // For example, height 300 with ratio 4:3 gives a width of round(300 * 4 / 3) = 400.
            // The height spec passes through unchanged, mode included.
            int width = Math.round(height * mWidth / mHeight);
            return new int[]{View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), heightMeasureSpec};
        }
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        // For example, width 1080 with ratio 16:9 gives round(607.5) = 608.
        int height = Math.round(width * mHeight / mWidth);
        return new int[]{widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)};
    }
}
