/*
 * Shows each whole number from minValue to maxValue as one wheel row, turning a row index into
 * minValue plus that index; the base adapter builds and styles the plain text views.
 */
package com.quavozo.app.widget.wheel.adapter;

import android.content.Context;

/**
 * Wheel adapter over the whole numbers minValue..maxValue (both included).
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {

    private final int minValue;
    private final int maxValue;

    public NumericWheelAdapter(Context context, int minValue, int maxValue) {
        super(context);
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    @Override
    public CharSequence getItemText(int index) {
        if (index >= 0 && index < getItemsCount()) {
            return Integer.toString(minValue + index);
        }
        return null;
    }

    @Override
    public int getItemsCount() {
        // Both ends count: min 1 and max 12 give 12 rows.
        return maxValue - minValue + 1;
    }
}
