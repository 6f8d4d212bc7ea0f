package com.quavozo.app.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date formatting, parsing and day arithmetic. Times given as strings are epoch milliseconds
 * unless a method says it parses a formatted date.
 */
public class DateUtil {

    /** yyyy-MM-dd HH:mm:ss */
    public static final String formatModel1 = "yyyy-MM-dd HH:mm:ss";
    /** yyyy年MM月dd日 */
    public static final String formatModel11 = "yyyy年MM月dd日";

    private static final String DAY = "yyyy-MM-dd";
    /**
     * This is 86,400,000 ms. It is used only for whole-day division; a day with a daylight-saving
     * change is not this long.
     */
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private static String formatWith(Date date, String pattern) {
        // A new formatter is made per call because SimpleDateFormat keeps parse state in the
        // instance and these methods are static. Locale.CHINA fixes any month or weekday names a
        // pattern prints.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    private static Date parseWith(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(text);
        } catch (ParseException e) {
            // Unparseable text becomes an unchecked exception, so callers never get null back and
            // must catch it if the input may be bad.
            throw new IllegalArgumentException("bad date " + text, e);
        }
    }

    private static Date fromMillis(String millis) {
        return new Date(Long.parseLong(millis.trim()));
    }

    /** Epoch milliseconds, or a date written as yyyy-MM-dd HH:mm:ss or yyyy-MM-dd. */
    private static Date toDate(String time) {
        if (isMillis(time)) {
            return fromMillis(time);
        }
        // Anything longer than the 10 characters of yyyy-MM-dd is read as carrying a time.
        return time.trim().length() > 10 ? parseWith(time, formatModel1) : parseWith(time, DAY);
    }

    /** yyyy-MM-dd */
    public static String format(Date date) {
        return formatWith(date, DAY);
    }

    /** yyyy-MM-dd HH:mm:ss */
    public static String fullFormat(Date date) {
        return formatWith(date, formatModel1);
    }

    /** yyyy.MM.dd */
    public static String formatDate(Date date) {
        return formatWith(date, "yyyy.MM.dd");
    }

    public static String formatDate(Date date, String pattern) {
        return formatWith(date, pattern);
    }

    /** yyyy-MM-dd HH:mm:ss.SSS, for buy times that differ within a second. */
    public static String getDetailStr(Date date) {
        return formatWith(date, "yyyy-MM-dd HH:mm:ss.SSS");
    }

    /** yyyy.MM.dd HH:mm */
    public static String getYyyyMmDdHm(Date date) {
        return formatWith(date, "yyyy.MM.dd HH:mm");
    }

    /** Today as yyyyMMdd. */
    public static String getYyyyMmDd() {
        return formatWith(new Date(), "yyyyMMdd");
    }

    /** yyyy-MM-dd */
    public static String getYyyyMmDd(Date date) {
        return formatWith(date, DAY);
    }

    /** yyyy年MM月dd日 */
    public static String toChineseDate(Date date) {
        return formatWith(date, formatModel11);
    }

    /** A time (epoch milliseconds or written out) as yyyy-MM-dd HH:mm. */
    public static String strFormatTimeStr(String time) {
        return formatWith(toDate(time), "yyyy-MM-dd HH:mm");
    }

    /** A time (epoch milliseconds or written out) as yyyy-MM-dd. */
    public static String strFormatTimeStrYyyyMmDd(String time) {
        return formatWith(toDate(time), DAY);
    }

    /**
     * Parses a date given as yyyy-MM-dd HH:mm:ss (withTime) or yyyy-MM-dd; month and day may be
     * written without a leading zero.
     */
    public static Date strFormatDate(String text, boolean withTime) {
        return parseWith(text, withTime ? formatModel1 : DAY);
    }

    /** Parses yyyy-MM-dd, or epoch milliseconds. */
    public static Date parse2Date(String text) {
        return isMillis(text) ? fromMillis(text) : parseWith(text, DAY);
    }

    /** Parses yyyy-MM-dd HH:mm:ss, or epoch milliseconds. */
    public static Date parse2FullDate(String text) {
        return isMillis(text) ? fromMillis(text) : parseWith(text, formatModel1);
    }

    private static boolean isMillis(String text) {
        // Nine or more digits, e.g. "123456789", count as epoch milliseconds; formatted dates
        // contain separators and never match. Null gives false.
        return text != null && text.trim().matches("\\d{9,}");
    }

    public static Date add(Date date, int calendarField, int amount) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(calendarField, amount);
        return c.getTime();
    }

    public static Date dateAddDay(Date date, int days) {
        return add(date, Calendar.DATE, days);
    }

    /** Epoch milliseconds plus the days, as yyyy-MM-dd. */
    public static String dateAddDay(String millis, int days) {
        return format(dateAddDay(fromMillis(millis), days));
    }

    /** Epoch milliseconds plus the days, in the given pattern. */
    public static String dateAddDay(String millis, int days, String pattern) {
        return formatWith(dateAddDay(fromMillis(millis), days), pattern);
    }

    /** A yyyy-MM-dd date plus the days, as yyyy-MM-dd. */
    public static String getAddDeta(String day, int days) {
        return format(dateAddDay(parseWith(day, DAY), days));
    }

    /** -1, 0 or 1 as the first yyyy-MM-dd HH:mm:ss time is before, equal to or after the second. */
    public static int CompareDate(String first, String second) {
        return CompareDate(parseWith(first, formatModel1), parseWith(second, formatModel1));
    }

    public static int CompareDate(Date first, Date second) {
        // The sign of the millisecond difference: 1500 ms after gives 1, and equal times give 0.
        return Long.signum(first.getTime() - second.getTime());
    }

    /** Calendar days from the first yyyy-MM-dd date to the second (negative when it is earlier). */
    public static int daysBetween(String from, String to) {
        return (int) calendarDays(parseWith(from, DAY), parseWith(to, DAY));
    }

    /** Nights between two yyyy-MM-dd dates. */
    public static long differValueday(String start, String end) {
        return calendarDays(parseWith(start, DAY), parseWith(end, DAY));
    }

    /** Whole days from the second epoch-millisecond time to the first. */
    public static long differValue(String millis, String sinceMillis) {
        // Integer division truncates toward zero: 129,600,000 ms (1.5 days) gives 1, and -1.5 days
        // gives -1.
        return (Long.parseLong(millis.trim()) - Long.parseLong(sinceMillis.trim())) / DAY_MILLIS;
    }

    private static long calendarDays(Date from, Date to) {
        // Counted on UTC-shifted day numbers so a daylight-saving hour does not lose a day.
        Calendar c = Calendar.getInstance();
        c.setTime(from);
        // Adding the zone and DST offsets turns the instant into a local day number. At UTC+8, a
        // local midnight is 16:00 UTC on the day before, and adding 8 h puts it exactly on a day
        // boundary.
        long a = (from.getTime() + c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET)) / DAY_MILLIS;
        c.setTime(to);
        long b = (to.getTime() + c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET)) / DAY_MILLIS;
        return b - a;
    }
}
