/*
 * Measures as an ImageView, but first lets AspectRatioMeasure swap the free edge's spec for an
 * exact size taken from the fixed edge and the ratio.
 */
package support.vx.widget.aspectr;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An image view whose height follows its width (or width its height) by the AspectRatioView attributes. */
public class AspectRatioImageView extends ImageView {

    private final AspectRatioMeasure mMeasure;

    public AspectRatioImageView(Context context) {
        this(context, null);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMeasure = new AspectRatioMeasure(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int[] specs = mMeasure.specs(widthMeasureSpec, heightMeasureSpec);
        // Null comes back when no positive width and height ratio is set, as with no attributes at
        // all, so measuring is left unchanged.
        if (specs == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            super.onMeasure(specs[0], specs[1]);
        }
    }
}
