/*
 * Shows a drawable through a matrix built from two parts: a base matrix that fits the picture into
 * the padded view, and a supplementary matrix that holds the user's zoom and pan. Pinches and
 * double taps scale the supplementary matrix and one-finger scrolls translate it. Each change goes
 * through applyMatrix, which multiplies the two, pulls the picture back over the view and hands
 * the result to the ImageView. A new drawable, a new scale type or a changed frame rebuilds the
 * fit and drops any zoom.
 */
package support.vx.widget.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image view the user zooms with two fingers or a double tap (between 1x and 3x of the fitted
 * size) and moves with one finger while zoomed. A listener given to setOnDoubleTapListener takes
 * the place of the double-tap zoom.
 */
public class PhotoView extends ImageView {

    private static final float MAX_SCALE = 3f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    /**
     * The fit of the picture at 1x, set only by resetMatrix.
     */
    private final Matrix mBaseMatrix = new Matrix();
    /**
     * The user's zoom and pan on top of the fit; its x scale is the zoom level getScale reports, 1
     * meaning fitted.
     */
    private final Matrix mSuppMatrix = new Matrix();
    /**
     * Base followed by supp, rebuilt on every applyMatrix and passed to setImageMatrix.
     */
    private final Matrix mDrawMatrix = new Matrix();
    private final float[] mValues = new float[9];
    private final GestureDetector mGestureDetector;
    private final ScaleGestureDetector mScaleDetector;
    private ScaleType mScaleType = ScaleType.FIT_CENTER;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Goes to super because this class's setScaleType ignores MATRIX; the ImageView must draw
        // through the image matrix for the zoom to show.
        super.setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Pans are skipped while a pinch is going, so the two gestures don't fight over
                // the matrix.
                if (mScaleDetector.isInProgress()) {
                    return false;
                }
                // The scroll distances are the old position minus the new one, so they are negated
                // to move the picture with the finger.
                mSuppMatrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                return true;
            }
        });
        mGestureDetector.setOnDoubleTapListener(new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Below 2x it zooms to 2x, otherwise back to 1x: from 1x the factor is 2, from
                // 2.5x it is 0.4.
                float scale = getScale() < DOUBLE_TAP_SCALE ? DOUBLE_TAP_SCALE : 1f;
                zoomBy(scale / getScale(), e.getX(), e.getY());
                return true;
            }
        });
    }

    /** The listener handles single and double taps instead of the double-tap zoom. */
    public void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener listener) {
        mGestureDetector.setOnDoubleTapListener(listener);
    }

    /** How the picture fits the view at 1x (FIT_CENTER by default). */
    @Override
    public void setScaleType(ScaleType scaleType) {
        // mGestureDetector is still null while the ImageView constructor runs, because fields are
        // assigned only after super returns, so calls made from there return early.
        if (scaleType == ScaleType.MATRIX || mGestureDetector == null) {
            return;
        }
        mScaleType = scaleType;
        resetMatrix();
    }

    @Override
    public ScaleType getScaleType() {
        return mScaleType;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The same guard: a drawable set during the ImageView constructor arrives before the
        // matrices exist.
        if (mGestureDetector != null) {
            resetMatrix();
        }
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        boolean changed = super.setFrame(l, t, r, b);
        // A new size or place refits the picture and loses any zoom.
        if (changed) {
            resetMatrix();
        }
        return changed;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        // While the picture is zoomed the parent may not take the drag, so panning wins; at 1x it
        // may intercept as usual.
        getParent().requestDisallowInterceptTouchEvent(getScale() > 1f);
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        return true;
    }

    private float getScale() {
        mSuppMatrix.getValues(mValues);
        return mValues[Matrix.MSCALE_X];
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        // Clamps the resulting level to 1..3 and rescales the factor to reach it: at 2.5x a factor
        // of 1.5 would give 3.75, so the applied factor is 3 / 2.5 = 1.2.
        float target = Math.max(1f, Math.min(MAX_SCALE, getScale() * factor));
        factor = target / getScale();
        mSuppMatrix.postScale(factor, factor, focusX, focusY);
        applyMatrix();
    }

    private void resetMatrix() {
        mSuppMatrix.reset();
        mBaseMatrix.reset();
        Drawable d = getDrawable();
        int viewW = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewH = getHeight() - getPaddingTop() - getPaddingBottom();
        // Without a drawable, a laid-out area or an intrinsic size, the base stays the identity.
        if (d != null && viewW > 0 && viewH > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            float dw = d.getIntrinsicWidth();
            float dh = d.getIntrinsicHeight();
            // Fits the whole picture: a 2000x1000 drawable in a 1080x720 area gets min(0.54, 0.72)
            // = 0.54, is drawn 1080x540 and is moved down by 90 to centre it. CENTER_INSIDE also
            // stops it growing past its own size; any other type fits like FIT_CENTER.
            float scale = Math.min(viewW / dw, viewH / dh);
            if (mScaleType == ScaleType.CENTER_INSIDE) {
                scale = Math.min(1f, scale);
            }
            mBaseMatrix.postScale(scale, scale);
            mBaseMatrix.postTranslate((viewW - dw * scale) / 2f, (viewH - dh * scale) / 2f);
        }
        applyMatrix();
    }

    /** Keeps the zoomed picture over the view (centred where it is smaller) and shows it. */
    private void applyMatrix() {
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mSuppMatrix);
        Drawable d = getDrawable();
        if (d != null) {
            RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            mDrawMatrix.mapRect(rect);
            float viewW = getWidth() - getPaddingLeft() - getPaddingRight();
            float viewH = getHeight() - getPaddingTop() - getPaddingBottom();
            float dx = edgeShift(rect.left, rect.right, viewW);
            float dy = edgeShift(rect.top, rect.bottom, viewH);
            // The correction goes into supp as well, so the next gesture starts from the clamped
            // position.
            mSuppMatrix.postTranslate(dx, dy);
            mDrawMatrix.postTranslate(dx, dy);
        }
        setImageMatrix(mDrawMatrix);
    }

    /**
     * The shift along one axis that keeps the picture in range: a picture no longer than the view
     * is centred (size 1000, start 100, end 500 gives 200), a longer one is moved so that no gap
     * shows at either edge, and otherwise the shift is 0.
     */
    private static float edgeShift(float start, float end, float size) {
        if (end - start <= size) {
            return (size - (end - start)) / 2f - start;
        }
        if (start > 0) {
            return -start;
        }
        if (end < size) {
            return size - end;
        }
        return 0;
    }
}
