/*
 * Keeps the shown month and year and the selected days in fields. onCreateView reads them from the
 * arguments and builds the header, week-day row and seven-column grid in code. refreshView then
 * fills datetimeList with whole weeks from getFullWeeks for the adapter to draw. The arrows and
 * flings change the month through prevMonth and nextMonth, which redraw and then tell the
 * listener, while taps and long taps hand the tapped day to the listener. saveStatesToKey and
 * restoreStatesFromKey carry the state in a Bundle that becomes the arguments read by the next
 * onCreateView.
 */
package com.quavozo.app.widget.caldroid;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import hirondelle.date4j.DateTime;

/**
 * Month calendar: a header with the month and arrows to the previous and next month, a row of week
 * days (Sunday first) and a grid of day cells. Days in selectedDates are drawn on
 * selectedBackgroundDrawable; tapping a day tells the CaldroidListener, which decides what is
 * selected.
 * Arguments: "month" (1-12), "year", "enableSwipe" (fling left/right changes the month),
 * "sixWeeksInCalendar" (always 6 rows).
 */
public class CaldroidFragment extends Fragment {

    /**
     * Keys used both in the arguments read by retrieveInitialArgs and in the bundle written by
     * getSavedStates.
     */
    public static final String MONTH = "month";
    public static final String YEAR = "year";
    public static final String ENABLE_SWIPE = "enableSwipe";
    public static final String SIX_WEEKS_IN_CALENDAR = "sixWeeksInCalendar";
    public static final String SELECTED_DATES = "selectedDates";

    /**
     * Column headers, Sunday first, matching the order in which getFullWeeks builds each week.
     */
    private static final String[] WEEK_DAYS = {"日", "一", "二", "三", "四", "五", "六"};

    /**
     * Drawable or colour resource behind selected days; -1 draws them in the default colour.
     */
    public static int selectedBackgroundDrawable = -1;

    /**
     * The selected days; callers edit this list and then call refreshView().
     */
    public ArrayList<DateTime> selectedDates = new ArrayList<DateTime>();

    /**
     * Both stay -1 until retrieveInitialArgs runs, and refreshView does nothing while either is
     * -1.
     */
    protected int month = -1;
    protected int year = -1;
    protected boolean enableSwipe = true;
    protected boolean sixWeeksInCalendar = true;

    private CaldroidListener caldroidListener;
    private Button leftArrowButton;
    private TextView monthTitleTextView;
    private GridView dateGridView;
    /**
     * The days behind the grid cells, position for position; item clicks index into this list.
     */
    private final ArrayList<DateTime> datetimeList = new ArrayList<DateTime>();
    private DateGridAdapter dateGridAdapter;

    public void setCaldroidListener(CaldroidListener caldroidListener) {
        this.caldroidListener = caldroidListener;
    }

    /**
     * Null until onCreateView has run.
     */
    public Button getLeftArrowButton() {
        return leftArrowButton;
    }

    public void addSelectedDates(java.util.Date date) {
        // Appends without checking for duplicates; the day shows only after the next refreshView.
        selectedDates.add(CalendarHelper.convertDateToDateTime(date));
    }

    /**
     * The state to restore the calendar with: month, year, options and the selected days.
     */
    private Bundle getSavedStates() {
        Bundle bundle = new Bundle();
        bundle.putInt(MONTH, month);
        bundle.putInt(YEAR, year);
        bundle.putBoolean(ENABLE_SWIPE, enableSwipe);
        bundle.putBoolean(SIX_WEEKS_IN_CALENDAR, sixWeeksInCalendar);
        ArrayList<String> dates = new ArrayList<String>();
        for (DateTime dateTime : selectedDates) {
            // Stored as text so the dates fit in a Bundle; only the year, month and day are kept.
            dates.add(dateTime.format("YYYY-MM-DD"));
        }
        bundle.putStringArrayList(SELECTED_DATES, dates);
        return bundle;
    }

    public void saveStatesToKey(Bundle outState, String key) {
        outState.putBundle(key, getSavedStates());
    }

    public void restoreStatesFromKey(Bundle savedInstanceState, String key) {
        if (savedInstanceState != null && savedInstanceState.containsKey(key)) {
            // The saved bundle replaces the arguments, so it takes effect only when onCreateView
            // next reads them.
            setArguments(savedInstanceState.getBundle(key));
        }
    }

    private void retrieveInitialArgs() {
        Bundle args = getArguments();
        if (args != null) {
            // A missing key falls back to -1 for month and year and to true for both options.
            month = args.getInt(MONTH, -1);
            year = args.getInt(YEAR, -1);
            enableSwipe = args.getBoolean(ENABLE_SWIPE, true);
            sixWeeksInCalendar = args.getBoolean(SIX_WEEKS_IN_CALENDAR, true);
            ArrayList<String> dates = args.getStringArrayList(SELECTED_DATES);
            if (dates != null) {
                // Restored dates replace whatever selectedDates held before.
                selectedDates.clear();
                for (String date : dates) {
                    DateTime day = new DateTime(date);
                    // Rebuilt with zeroed time fields, the same way getFullWeeks builds the grid
                    // days, so the adapter's contains() check can find them.
                    selectedDates.add(new DateTime(day.getYear(), day.getMonth(), day.getDay(), 0, 0, 0, 0));
                }
            }
        }
        // Opens on the current month when no month or year was given.
        if (month == -1 || year == -1) {
            DateTime today = DateTime.today(TimeZone.getDefault());
            month = today.getMonth();
            year = today.getYear();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs on each view creation, so arguments set or restored before this call are applied.
        retrieveInitialArgs();
        float density = getResources().getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);

        LinearLayout header = new LinearLayout(getActivity());
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        leftArrowButton = new Button(getActivity());
        leftArrowButton.setText("<");
        Button rightArrowButton = new Button(getActivity());
        rightArrowButton.setText(">");
        monthTitleTextView = new TextView(getActivity());
        monthTitleTextView.setGravity(Gravity.CENTER);
        monthTitleTextView.setTextSize(18);
        monthTitleTextView.setTextColor(Color.BLACK);
        header.addView(leftArrowButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Zero width with weight 1 lets the title fill the space between the two arrows.
        header.addView(monthTitleTextView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        header.addView(rightArrowButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(header);

        LinearLayout weekDays = new LinearLayout(getActivity());
        weekDays.setOrientation(LinearLayout.HORIZONTAL);
        for (String weekDay : WEEK_DAYS) {
            TextView textView = new TextView(getActivity());
            textView.setText(weekDay);
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(Color.DKGRAY);
            textView.setPadding(0, (int) (4 * density), 0, (int) (4 * density));
            // Equal weights give the seven headers equal widths, matching the stretched grid
            // columns.
            weekDays.addView(textView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        root.addView(weekDays);

        dateGridView = new GridView(getActivity()) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // all weeks, also inside a ScrollView (whose unspecified height gives one row)
                super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
            }
        };
        dateGridView.setNumColumns(7);
        dateGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        dateGridAdapter = new DateGridAdapter();
        dateGridView.setAdapter(dateGridAdapter);
        root.addView(dateGridView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        leftArrowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prevMonth();
            }
        });
        rightArrowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextMonth();
            }
        });
        dateGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (caldroidListener != null) {
                    // position indexes datetimeList, which the grid shows in order.
                    caldroidListener.onSelectDate(CalendarHelper.convertDateTimeToDate(datetimeList.get(position)), view);
                }
            }
        });
        dateGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (caldroidListener != null) {
                    caldroidListener.onLongClickDate(CalendarHelper.convertDateTimeToDate(datetimeList.get(position)), view);
                }
                // Returning true stops the long press from also counting as a tap.
                return true;
            }
        });
        final GestureDetector swipeDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // e1 can be null when the down event was not seen, and flings that are more
                // vertical than horizontal are left alone.
                if (e1 == null || Math.abs(velocityX) <= Math.abs(velocityY)) {
                    return false;
                }
                // A finger moving left shows the next month; one moving right shows the previous
                // month.
                if (e2.getX() < e1.getX()) {
                    nextMonth();
                } else {
                    prevMonth();
                }
                return true;
            }
        });
        dateGridView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returns true only when swiping is on and a fling was handled, so ordinary taps
                // still reach the item click listeners.
                return enableSwipe && swipeDetector.onTouchEvent(event);
            }
        });
        // Fills the grid before returning, since the adapter starts with no days.
        refreshView();
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires once the view exists, so the listener can already use getLeftArrowButton.
        if (caldroidListener != null) {
            caldroidListener.onCaldroidViewCreated();
        }
    }

    private void prevMonth() {
        // Example: going back from January 2016 gives December 2015.
        if (month == 1) {
            month = 12;
            year--;
        } else {
            month--;
        }
        onMonthChanged();
    }

    private void nextMonth() {
        if (month == 12) {
            month = 1;
            year++;
        } else {
            month++;
        }
        onMonthChanged();
    }

    private void onMonthChanged() {
        // The grid is redrawn before the listener hears of the new month, so the listener can edit
        // selectedDates and call refreshView again.
        refreshView();
        if (caldroidListener != null) {
            caldroidListener.onChangeMonth(month, year);
        }
    }

    /**
     * Redraws the shown month and the selected days.
     */
    public void refreshView() {
        // A call before onCreateView finds no adapter and does nothing; the dates are picked up
        // when the view is built.
        if (month == -1 || year == -1 || dateGridAdapter == null) {
            return;
        }
        // The title reads as year and month in Chinese form, for example 2015年3月.
        monthTitleTextView.setText(year + "年" + month + "月");
        datetimeList.clear();
        datetimeList.addAll(getFullWeeks(month, year, sixWeeksInCalendar));
        dateGridAdapter.notifyDataSetChanged();
    }

    /**
     * The days of the month padded to whole weeks starting on Sunday, with the days of the months
     * around it; six weeks (42 days) when sixWeeks is set.
     */
    static ArrayList<DateTime> getFullWeeks(int month, int year, boolean sixWeeks) {
        ArrayList<DateTime> days = new ArrayList<DateTime>();
        DateTime first = new DateTime(year, month, 1, 0, 0, 0, 0);
        // getWeekDay(): 1 is Sunday
        int leading = first.getWeekDay() - 1;
        // Steps back to the Sunday that starts the first week; the leading days belong to the
        // previous month.
        DateTime day = first.minusDays(leading);
        int total = leading + first.getNumDaysInMonth();
        // Example: a 30-day month starting on a Wednesday has 3 leading days and a total of 33, so
        // (33 + 6) / 7 * 7 = 35 cells, five weeks. With sixWeeks set there are always 42 cells,
        // and the extra days run into the next month.
        int cells = sixWeeks ? 42 : ((total + 6) / 7) * 7;
        for (int i = 0; i < cells; i++) {
            days.add(day);
            day = day.plusDays(1);
        }
        return days;
    }

    private class DateGridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return datetimeList.size();
        }

        @Override
        public Object getItem(int position) {
            return datetimeList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Every cell is created below as a TextView, so a recycled view can be cast.
            TextView cell = (TextView) convertView;
            if (cell == null) {
                cell = new TextView(parent.getContext());
                cell.setGravity(Gravity.CENTER);
                cell.setTextSize(16);
                int pad = (int) (10 * parent.getResources().getDisplayMetrics().density);
                cell.setPadding(0, pad, 0, pad);
            }
            DateTime dateTime = datetimeList.get(position);
            cell.setText(String.valueOf(dateTime.getDay()));
            // Days outside the shown month get light grey text unless they are selected.
            boolean inMonth = dateTime.getMonth() == month;
            boolean selected = selectedDates.contains(dateTime);
            // Worked out for each cell; the day shows in bold when it equals this conversion of
            // the current time.
            DateTime today = CalendarHelper.convertDateToDateTime(Calendar.getInstance().getTime());
            cell.setTypeface(null, dateTime.equals(today) ? Typeface.BOLD : Typeface.NORMAL);
            if (selected) {
                if (selectedBackgroundDrawable != -1) {
                    // The resource id is static, so it applies to every calendar.
                    cell.setBackgroundDrawable(parent.getResources().getDrawable(selectedBackgroundDrawable));
                } else {
                    cell.setBackgroundColor(0xFF45B035);
                }
                cell.setTextColor(Color.WHITE);
            } else {
                // White is set explicitly because a recycled cell may still have a selected
                // background.
                cell.setBackgroundColor(Color.WHITE);
                cell.setTextColor(inMonth ? Color.BLACK : Color.LTGRAY);
            }
            return cell;
        }
    }
}
