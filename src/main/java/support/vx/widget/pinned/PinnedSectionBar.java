/*
 * Draws the sections of a SectionIndexer as a column of centred names, each in a row whose height
 * itemHeight shares out, and turns touches into section choices. A down or move picks the row
 * under the finger and tells the listener when the row changes; an up or cancel clears the pick
 * and tells it that nothing is selected. While a pick is held the whole bar is tinted.
 */
package support.vx.widget.pinned;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SectionIndexer;

/**
 * A vertical bar of the section names of a {@link SectionIndexer} (each section's toString). Touching
 * or sliding over a name selects that section; letting go reports that nothing is selected.
 */
public class PinnedSectionBar extends View {

    public interface OnSectionSelectedListener {
        void onSectionSelected(int position, String text, Object section, PinnedSectionBar sectionBar);

        void onNothingSelected(PinnedSectionBar sectionBar);
    }

    private static final int COLOR_TEXT = Color.DKGRAY;
    private static final int COLOR_PRESSED = 0x33000000;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Object[] mSections = new Object[0];
    private OnSectionSelectedListener mListener;
    /**
     * Index of the section under the finger, -1 when there is none; it also decides whether the
     * pressed shade is drawn.
     */
    private int mSelected = -1;

    public PinnedSectionBar(Context context) {
        this(context, null);
    }

    public PinnedSectionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(COLOR_TEXT);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
    }

    public void setAdapter(SectionIndexer indexer) {
        Object[] sections = indexer == null ? null : indexer.getSections();
        // A null indexer or null sections leave the bar empty: it draws no names and refuses
        // touches.
        mSections = sections == null ? new Object[0] : sections;
        mSelected = -1;
        invalidate();
    }

    public void setOnSectionSelectedListener(OnSectionSelectedListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mSelected >= 0) {
            canvas.drawColor(COLOR_PRESSED);
        }
        int count = mSections.length;
        if (count == 0) {
            return;
        }
        float itemHeight = itemHeight();
        float x = getWidth() / 2f;
        for (int i = 0; i < count; i++) {
            // Places the baseline so that the middle of the text's ascent-to-descent box falls on
            // the middle of its row.
            float y = getPaddingTop() + itemHeight * i + (itemHeight - mPaint.ascent() - mPaint.descent()) / 2f;
            canvas.drawText(String.valueOf(mSections[i]), x, y, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mSections.length == 0) {
            // With no sections the touch is not taken, so it passes on.
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                int index = (int) ((event.getY() - getPaddingTop()) / itemHeight());
                // Touches above the first row or below the last pick the first or last section.
                index = Math.max(0, Math.min(mSections.length - 1, index));
                // The listener hears only changes, so sliding within one name reports it once.
                if (index != mSelected) {
                    mSelected = index;
                    invalidate();
                    if (mListener != null) {
                        Object section = mSections[index];
                        mListener.onSectionSelected(index, String.valueOf(section), section, this);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clears even when nothing was picked, and the listener hears onNothingSelected
                // every time.
                mSelected = -1;
                invalidate();
                if (mListener != null) {
                    mListener.onNothingSelected(this);
                }
                return true;
            default:
                // Other actions are claimed too, so the bar keeps getting the gesture.
                return true;
        }
    }

    /** The names share the bar's height, but none is taller than two lines of text. */
    private float itemHeight() {
        // With 600 px of height and 26 sections each row gets about 23 px; with 5 sections the 120
        // px share is capped at twice the text size, so the names sit together at the top.
        float available = (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) mSections.length;
        return Math.min(available, mPaint.getTextSize() * 2);
    }
}
