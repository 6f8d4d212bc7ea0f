/*
 * Keeps both thumbs as fractions from 0 to 1 and converts only at the edges. valueToNormalized and
 * normalizedToValue convert to and from the caller's number type. normalizedToScreen and
 * screenToNormalized convert to and from pixels, with the track inset by one thumb radius at each
 * end. A drag picks one thumb on the down event, then each move and the lift go through moveThumb,
 * which clamps against the other thumb, redraws and notifies.
 */
package com.quavozo.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Bar with two thumbs picking a range between an absolute minimum and maximum. The lower thumb
 * never passes the upper one. The listener hears each change while a thumb is dragged.
 *
 * @param <T> Integer, Long, Float or Double
 */
public class RangeSeekBar<T extends Number> extends View {

    private final T absoluteMinValue;
    private final T absoluteMaxValue;
    /**
     * Double copies of the bounds, so all arithmetic is done in double whatever T is.
     */
    private final double absoluteMin;
    private final double absoluteMax;
    // positions of the thumbs, 0..1 along the bar
    private double normalizedMinValue = 0d;
    private double normalizedMaxValue = 1d;
    private OnRangeSeekBarChangeListener<T> listener;
    /**
     * Which thumb the current gesture moves, fixed at the down event.
     */
    private boolean draggingMin;
    private boolean dragging;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;
    private final float lineHeight;

    public RangeSeekBar(T absoluteMinValue, T absoluteMaxValue, Context context) {
        super(context);
        this.absoluteMinValue = absoluteMinValue;
        this.absoluteMaxValue = absoluteMaxValue;
        this.absoluteMin = absoluteMinValue.doubleValue();
        this.absoluteMax = absoluteMaxValue.doubleValue();
        float density = context.getResources().getDisplayMetrics().density;
        // Sizes are given in dp and scaled by the screen density.
        thumbRadius = 12 * density;
        lineHeight = 4 * density;
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }



    public T getSelectedMinValue() {
        return normalizedToValue(normalizedMinValue);
    }

    /**
     * Moves the lower thumb; it stops at the upper thumb.
     */
    public void setSelectedMinValue(T value) {
        // Clamped to 0 below and to the upper thumb above. A value under absoluteMin lands at the
        // left end, and one over absoluteMax stops at the upper thumb.
        normalizedMinValue = Math.max(0d, Math.min(normalizedMaxValue, valueToNormalized(value)));
        invalidate();
    }

    public T getSelectedMaxValue() {
        return normalizedToValue(normalizedMaxValue);
    }

    /**
     * Moves the upper thumb; it stops at the lower thumb.
     */
    public void setSelectedMaxValue(T value) {
        // Clamped to the lower thumb below and to 1 above, so a value past absoluteMax lands at
        // the right end.
        normalizedMaxValue = Math.min(1d, Math.max(normalizedMinValue, valueToNormalized(value)));
        invalidate();
    }

    private double valueToNormalized(T value) {
        // Equal bounds would divide by zero, so every value then maps to the left end.
        if (absoluteMax == absoluteMin) {
            return 0d;
        }
        return (value.doubleValue() - absoluteMin) / (absoluteMax - absoluteMin);
    }

    @SuppressWarnings("unchecked")
    private T normalizedToValue(double normalized) {
        // Example: bounds 0 and 1000 with normalized 0.25 give 250.0. Integer and Long results are
        // rounded, so 0.2504 also gives 250.
        double v = absoluteMin + normalized * (absoluteMax - absoluteMin);
        if (absoluteMinValue instanceof Integer) {
            // The lower bound's type decides the result type, so T must be one of the four listed
            // types.
            return (T) Integer.valueOf((int) Math.round(v));
        } else if (absoluteMinValue instanceof Long) {
            return (T) Long.valueOf(Math.round(v));
        } else if (absoluteMinValue instanceof Float) {
            return (T) Float.valueOf((float) v);
        }
        return (T) Double.valueOf(v);
    }

    private float normalizedToScreen(double normalized) {
        // Example: width 300 and a 24px radius leave a 252px track, so 0.5 maps to 24 + 126 = 150.
        return (float) (thumbRadius + normalized * (getWidth() - 2 * thumbRadius));
    }

    private double screenToNormalized(float x) {
        float width = getWidth() - 2 * thumbRadius;
        if (width <= 0) {
            return 0d;
        }
        // Touches over the end caps clamp to 0 or 1, and a view too narrow for the track maps
        // everything to 0.
        return Math.min(1d, Math.max(0d, (x - thumbRadius) / width));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Falls back to 200dp when the parent gives no width. The height is the thumb diameter
        // plus the vertical padding.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? (int) (200 * getResources().getDisplayMetrics().density) : MeasureSpec.getSize(widthMeasureSpec);
        int height = (int) (thumbRadius * 2 + getPaddingTop() + getPaddingBottom());
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cy = getHeight() / 2f;
        float minX = normalizedToScreen(normalizedMinValue);
        float maxX = normalizedToScreen(normalizedMaxValue);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.LTGRAY);
        canvas.drawRect(thumbRadius, cy - lineHeight / 2, getWidth() - thumbRadius, cy + lineHeight / 2, paint);
        paint.setColor(0xFF45B035);
        // The selected span between the thumbs is painted over the full-width grey track.
        canvas.drawRect(minX, cy - lineHeight / 2, maxX, cy + lineHeight / 2, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(minX, cy, thumbRadius, paint);
        canvas.drawCircle(maxX, cy, thumbRadius, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.GRAY);
        // Each thumb is filled white and then outlined in grey. The paint is left in stroke style,
        // and the next onDraw sets fill again first.
        canvas.drawCircle(minX, cy, thumbRadius, paint);
        canvas.drawCircle(maxX, cy, thumbRadius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            // A disabled bar ignores touches and lets them pass on.
            return false;
        }
        double touched = screenToNormalized(event.getX());
        switch (event.getAction()) {
            // Example with both thumbs at 1.0 and a touch at 0.7: the distances are equal, so the
            // first test fails, and the second picks the lower thumb, the only one that can move
            // left.
            case MotionEvent.ACTION_DOWN:
                // the nearer thumb is taken; where both sit together, the one that can move
                draggingMin = Math.abs(touched - normalizedMinValue) < Math.abs(touched - normalizedMaxValue)
                        || (normalizedMinValue == normalizedMaxValue && touched < normalizedMinValue);
                dragging = true;
                if (getParent() != null) {
                    // Stops a scrolling parent from taking over the drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // The down event itself moves the chosen thumb to the finger.
                moveThumb(touched);
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    moveThumb(touched);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    // Applies the lift position once more, so the final value matches where the
                    // finger left.
                    moveThumb(touched);
                    dragging = false;
                }
                break;
        }
        return true;
    }

    private void moveThumb(double normalized) {
        if (draggingMin) {
            // Each thumb stops at the other, so the lower value never exceeds the upper one.
            normalizedMinValue = Math.min(normalized, normalizedMaxValue);
        } else {
            normalizedMaxValue = Math.max(normalized, normalizedMinValue);
        }
        invalidate();
        if (listener != null) {
            // Called on every move, even when the value has not changed.
            listener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue());
        }
    }

    public interface OnRangeSeekBarChangeListener<T> {
        void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
    }
}
