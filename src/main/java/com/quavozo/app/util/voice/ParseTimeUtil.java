/*
 * Turns a duration in milliseconds into a zero-padded "mm:ss" string, working by integer division
 * into days, hours, minutes, seconds and milliseconds.
 */
package com.quavozo.app.util.voice;

public class ParseTimeUtil {

	public static String format(long ms) {
		int ss = 1000;
        int mi = ss * 60;
        int hh = mi * 60;
        int dd = hh * 24;

        // Each unit is the remainder after the larger units are removed, so minutes wrap at 60.
        // For example, 3,723,000 ms gives hour 1, minute 2, second 3 and returns "02:03".
        long day = ms / dd;
        long hour = (ms - day * dd) / hh;
        long minute = (ms - day * dd - hour * hh) / mi;
        long second = (ms - day * dd - hour * hh - minute * mi) / ss;
        long milliSecond = ms - day * dd - hour * hh - minute * mi - second
                * ss;

        // Values under 10 get one leading zero, so 5 becomes "05".
        String strDay = day < 10 ? "0" + day : "" + day; // 天
        String strHour = hour < 10 ? "0" + hour : "" + hour;// 小时
        String strMinute = minute < 10 ? "0" + minute : "" + minute;// 分钟
        String strSecond = second < 10 ? "0" + second : "" + second;// 秒
        String strMilliSecond = milliSecond < 10 ? "0" + milliSecond : ""
                + milliSecond;// 毫秒
        strMilliSecond = milliSecond < 100 ? "0" + strMilliSecond : ""
                + strMilliSecond;
        
         return strMinute+":"+strSecond;
	}
}
