/*
 * Hosts a CaldroidFragment that opens on December 2015 in a plain FragmentActivity and drives it
 * through its grid adapter and arrow buttons. setUp records each date and month change the
 * fragment reports in two lists. The date listener itself adds the tapped date to the selection
 * and refreshes the view, so the selected look depends on that listener. Six weeks are shown,
 * which fixes the grid at 42 cells, and the position arithmetic in the tests relies on that count.
 */
package com.quavozo.app.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.quavozo.app.widget.caldroid.CaldroidFragment;
import com.quavozo.app.widget.caldroid.CaldroidListener;
import com.quavozo.app.widget.caldroid.CalendarHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import hirondelle.date4j.DateTime;

/**
 * Date picking: a tapped day reaches the listener as that day's midnight and, once the listener
 * adds it, shows as selected; the arrows move across the year boundary; saved state brings the
 * month and the selection back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CaldroidFragmentTest {

    private FragmentActivity mActivity;
    private CaldroidFragment mFragment;
    /**
     * Dates passed to onSelectDate, in the order they arrive.
     */
    private final List<Date> mSelected = new ArrayList<Date>();
    /**
     * Month changes recorded as year-month with no zero padding, such as 2016-1.
     */
    private final List<String> mMonths = new ArrayList<String>();

    @Before
    public void setUp() {
        mActivity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout container = new FrameLayout(mActivity);
        // The container needs an id so the transaction can place the fragment in it.
        container.setId(0x7f0f0001);
        mActivity.setContentView(container);
        mFragment = new CaldroidFragment();
        Bundle args = new Bundle();
        // The month is 1-based here: 12 with 2015 opens December 2015.
        args.putInt("month", 12);
        args.putInt("year", 2015);
        args.putBoolean("enableSwipe", true);
        args.putBoolean("sixWeeksInCalendar", true);
        mFragment.setArguments(args);
        // The fragment only reports the tap; without the add and refresh below, the tapped cell
        // would not show as selected.
        mFragment.setCaldroidListener(new CaldroidListener() {
            @Override
            public void onSelectDate(Date date, View view) {
                mSelected.add(date);
                mFragment.addSelectedDates(date);
                mFragment.refreshView();
            }

            @Override
            public void onChangeMonth(int month, int year) {
                mMonths.add(year + "-" + month);
            }
        });
        // commitNow attaches the fragment at once, and idling the looper lets posted layout work
        // finish before the tests read the grid.
        mActivity.getSupportFragmentManager().beginTransaction().replace(0x7f0f0001, mFragment).commitNow();
        ShadowLooper.idleMainLooper();
    }

    /** The header's "next month" arrow. */
    private static View rightArrow(View view) {
        // Searches depth first for a Button labelled ">" and returns the first match, or null when
        // there is none.
        if (view instanceof android.widget.Button && ">".contentEquals(((android.widget.Button) view).getText())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = rightArrow(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private GridView grid() {
        return findGrid(mFragment.getView());
    }

    /**
     * Searches depth first and returns the first GridView found, or null when there is none.
     */
    private static GridView findGrid(View view) {
        if (view instanceof GridView) {
            return (GridView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                GridView found = findGrid(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void tappedDayIsReportedAndShownSelected() {
        GridView grid = grid();
        // December 2015 starts on a Tuesday: cells 0-1 are 29 and 30 November, cell 2 is 1 December
        assertEquals(42, grid.getAdapter().getCount());
        // Cell 2 is 1 December, so 25 December is 24 cells later, at position 26.
        int position = 2 + 24; // 25 December
        View cell = grid.getAdapter().getView(position, null, grid);
        // performItemClick goes through the grid's item click listener, as a tap on the cell
        // would.
        grid.performItemClick(cell, position, position);

        assertEquals(1, mSelected.size());
        // The reported Date is local midnight of that day, formatted in the default time zone.
        assertEquals("2015-12-25 00:00:00", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(mSelected.get(0)));
        assertEquals(new DateTime(2015, 12, 25, 0, 0, 0, 0), mFragment.selectedDates.get(0));
        assertEquals(mSelected.get(0), CalendarHelper.convertDateTimeToDate(mFragment.selectedDates.get(0)));
        // Calling getView with no recycled view builds fresh cells, so their colours reflect the
        // refreshed selection.
        int selectedColor = ((android.widget.TextView) grid.getAdapter().getView(position, null, grid)).getCurrentTextColor();
        int otherColor = ((android.widget.TextView) grid.getAdapter().getView(position + 1, null, grid)).getCurrentTextColor();
        assertFalse(selectedColor == otherColor);
    }

    @Test
    public void arrowsCrossTheYearAndStateComesBack() {
        // 8 January 2016 is in the month after the one shown, so it is off screen when the state
        // is saved.
        mFragment.addSelectedDates(CalendarHelper.convertDateTimeToDate(new DateTime(2016, 1, 8, 0, 0, 0, 0)));
        // One step right and then two left: December 2015 to January 2016 across the year, back to
        // December, then to November; each change is reported once.
        rightArrow(mFragment.getView()).performClick();
        mFragment.getLeftArrowButton().performClick();
        mFragment.getLeftArrowButton().performClick();
        assertEquals("[2016-1, 2015-12, 2015-11]", mMonths.toString());

        Bundle saved = new Bundle();
        // The state is saved under a key and restored into a new fragment before it is attached,
        // as an activity's saved instance state would carry it.
        mFragment.saveStatesToKey(saved, "CALDROID_SAVED_STATE");
        CaldroidFragment restored = new CaldroidFragment();
        restored.restoreStatesFromKey(saved, "CALDROID_SAVED_STATE");
        // The restored fragment replaces the first one in the same container, so its view is built
        // from the restored state alone.
        mActivity.getSupportFragmentManager().beginTransaction().replace(0x7f0f0001, restored).commitNow();

        assertTrue(restored.selectedDates.contains(new DateTime(2016, 1, 8, 0, 0, 0, 0)));
        // November 2015 starts on a Sunday, so the first cell is 1 November
        GridView grid = findGrid(restored.getView());
        // getItem(0) is the first cell's DateTime; because November starts on a Sunday, no October
        // days come before it.
        assertEquals(new DateTime(2015, 11, 1, 0, 0, 0, 0), grid.getAdapter().getItem(0));
    }
}
