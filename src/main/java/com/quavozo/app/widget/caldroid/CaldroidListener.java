package com.quavozo.app.widget.caldroid;

import android.view.View;

import java.util.Date;

/**
 * Callbacks of a CaldroidFragment: a day tapped or long-pressed, the month shown changed, the
 * calendar's views made.
 */
public abstract class CaldroidListener {

    /**
     * A day cell was tapped; date is that day at local midnight.
     */
    public abstract void onSelectDate(Date date, View view);

    /**
     * A day cell was long-pressed; date is as for onSelectDate. Does nothing unless overridden.
     */
    public void onLongClickDate(Date date, View view) {
    }

    /**
     * The calendar now shows month (1-12) of year.
     */
    public void onChangeMonth(int month, int year) {
    }

    /**
     * Called when the calendar's views have been made; does nothing unless overridden.
     */
    public void onCaldroidViewCreated() {
    }
}
