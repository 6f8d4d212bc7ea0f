package com.quavozo.app.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Money amounts with thousands separators, e.g. 1234567.5 as "1,234,567.50".
 */
public class RentMoneyUtil {

    /**
     * A new formatter per call, because DecimalFormat is not thread-safe. US symbols keep "," and
     * "." whatever the device locale.
     */
    private static DecimalFormat format(String pattern) {
        DecimalFormat f = new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.US));
        // HALF_UP replaces the default HALF_EVEN, so 0.125 gives "0.13", not "0.12".
        f.setRoundingMode(RoundingMode.HALF_UP);
        return f;
    }

    /** Two decimals with separators: 1234.5 gives "1,234.50". */
    public static String addComma(double amount) {
        return format("#,##0.00").format(amount);
    }

    /** An integer written as digits, with separators: "1234567" gives "1,234,567". */
    public static String addComma(String digits) {
        // The input is trimmed first. Null or non-numeric text throws.
        return format("#,##0").format(new BigDecimal(digits.trim()));
    }

    /** Separators and at most two decimals, no trailing zeros: 1234.5 gives "1,234.5". */
    public static String addComma3(double amount) {
        return format("#,##0.##").format(amount);
    }

    /** The amount rounded to two decimals, as a number. */
    public static float addComma4(double amount) {
        return new BigDecimal(amount).setScale(2, RoundingMode.HALF_UP).floatValue();
    }
}
