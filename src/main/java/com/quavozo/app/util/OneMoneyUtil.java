/*
 * Text helpers: left-pads numbers with zeros to three characters, optionally framed as 【NO.xxx】,
 * masks the middle of email addresses and 11-digit mobile numbers, and reads a float from a string
 * resource.
 */
package com.quavozo.app.util;

import android.content.Context;

import com.quavozo.app.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import support.vx.util.EmptyUtil;

public class OneMoneyUtil {
	private static final int NUM_LENGTH = 3;

	/**
	 * The loop prepends one zero at a time until the length reaches three: 7 gives "007", 42 gives
	 * "042", 1234 is unchanged, and -5 becomes "0-5".
	 */
	public static String getOneMoneyNumString(int num) {
		String str = "" + num;
		if (("" + num).length() < NUM_LENGTH) {
			for (int i = 0; i < NUM_LENGTH; i++) {
				str = "0" + str;
				if (str.length() == NUM_LENGTH) {
					break;
				}
			}
		}
		return str;
	}

	/**
	 * Same padding for text; a null argument fails at num.length().
	 */
	public static String getOneMoneyNumString(String num) {
		String str = num;
		if (num.length() < NUM_LENGTH) {
			for (int i = 0; i < NUM_LENGTH; i++) {
				str = "0" + str;
				if (str.length() == NUM_LENGTH) {
					break;
				}
			}
		}
		return str;
	}

	public static String getOneMoneyHouseNumString(int num) {
		String str = "" + num;
		if (("" + num).length() < NUM_LENGTH) {
			for (int i = 0; i < NUM_LENGTH; i++) {
				str = "0" + str;
				if (str.length() == NUM_LENGTH) {
					break;
				}
			}
		}
		return "【NO." + str + "】";
	}

	/**
	 * Concatenation turns null into "null", four characters long, so it comes back as 【NO.null】.
	 */
	public static String getOneMoneyHouseNumString(String num) {
		String str = "" + num;
		if (("" + num).length() < NUM_LENGTH) {
			for (int i = 0; i < NUM_LENGTH; i++) {
				str = "0" + str;
				if (str.length() == NUM_LENGTH) {
					break;
				}
			}
		}
		return "【NO." + str + "】";
	}

	public static String getPatternName(String temp) {
		String stm = "";
		if (EmptyUtil.isEmpty(temp)) {
			stm = "";
		} else {
			String emailR = "^([a-zA-Z0-9_-])+@([a-zA-Z0-9_-])+(\\.([a-zA-Z0-9_-])+)+$";
			String mobileR = "^(1)\\d{10}$";
			Pattern p_Email = Pattern.compile(emailR);
			Pattern p_Mobile = Pattern.compile(mobileR);
			Matcher mEmial = p_Email.matcher(temp);
			boolean isEmail = mEmial.matches();
			Matcher mMobile = p_Mobile.matcher(temp);
			boolean isMobile = mMobile.matches();

			if (isEmail) {
				for (int i = 0; i < temp.length(); i++) {
					int index = temp.indexOf("@") - 1;
					if (i >= 3 && i <= index) {
						stm += "*";
					} else {
						stm += temp.charAt(i);
					}
				}
			} else if (isMobile) {
				// Mobile case hides positions 3 to 6: "13812345678" becomes "138****5678".
				for (int i = 0; i < temp.length(); i++) {
					if (i >= 3 && i <= 6) {
						stm += "*";
					} else {
						stm += temp.charAt(i);
					}
				}
			} else {
				for (int i = 0; i < temp.length(); i++) {
					stm += temp.charAt(i);
				}
			}
		}
		return stm;
	}
	
	/**
	 * Float.parseFloat throws NumberFormatException if the RichLilvFloat resource is not a number.
	 */
	public static float richLilvValue(Context context) {
		String richLilvStr = context.getResources().getString(R.string.RichLilvFloat);
		return Float.parseFloat(richLilvStr);
	}

}
