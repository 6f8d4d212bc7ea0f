package com.quavozo.app.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class FloatUtil {
    //保留2位小数！！！
    public static float getTowFloat(float num) {
        // Rounds through a formatted string, e.g. 3.14159 becomes "3.14" and then 3.14. The
        // string is made in Locale.US so Float.parseFloat reads its decimal point.
        String format = String.format(Locale.US, "%.2f", num);
        float parseFloat = Float.parseFloat(format);
        return parseFloat;
    }

    public static String getTowDouble(Double num) {
        // the payment screen parses this text again, so it is made in Locale.US
        DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
        String st = df.format(num);
        return st;
    }

    /**
     * Unparseable input is logged and formatted as "0.00".
     */
    public static String getTowDouble(String num) {
        DecimalFormat df = new DecimalFormat("0.00");
        double value = 0;
        try {
            value = Double.parseDouble(num);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String st = df.format(value);
        return st;
    }

    /**
     * Rounds up to the next half step for a rating bar: 3.2 becomes 3.5, 3.5 and 3.7 become 4.0,
     * whole numbers are unchanged.
     */
    public static float getRatingBarNum(float num) {

        float ninum = num;

        if (num - (float) Math.floor(num) != 0) {

            if (num - (float) Math.floor(num) < 0.5) {
                ninum = (float) (Math.floor(num) + 0.5);
            }else {
                ninum = (float) (Math.floor(num) + 1);
            }
        }
        return ninum;
    }

}
