package com.quavozo.app.widget.caldroid;

import java.util.Calendar;
import java.util.Date;

import hirondelle.date4j.DateTime;

/**
 * Converts between java.util.Date and the date4j DateTime days the calendar works with.
 */
public class CalendarHelper {

    /**
     * The day of date (in the local time zone) as a DateTime at 00:00:00.000000000.
     */
    public static DateTime convertDateToDateTime(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar months run 0-11 and DateTime months 1-12, hence the +1. The time of day is
        // dropped.
        return new DateTime(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0, 0);
    }

    /**
     * The day of dateTime as a Date at local midnight.
     */
    public static Date convertDateTimeToDate(DateTime dateTime) {
        Calendar calendar = Calendar.getInstance();
        // Without clear() the milliseconds of the current time would be kept, since set() below
        // leaves them alone.
        calendar.clear();
        // -1 turns the month back into Calendar's 0-based month.
        calendar.set(dateTime.getYear(), dateTime.getMonth() - 1, dateTime.getDay(), 0, 0, 0);
        return calendar.getTime();
    }
}
