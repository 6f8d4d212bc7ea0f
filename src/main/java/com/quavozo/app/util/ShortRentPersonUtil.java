package com.quavozo.app.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Reads a resident identity card number (second generation, 18 characters: 6-digit area code,
 * birth date yyyyMMdd, 3-digit sequence whose last digit is odd for men, check character 0-9 or X).
 */
public class ShortRentPersonUtil {

    /**
     * Digit i is multiplied by WEIGHTS[i]. Then sum % 11 picks the check character from
     * CHECK_CODES; for example, remainder 2 gives 'X'.
     */
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};

    private static final char[] CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    /**
     * True when the number has 18 characters, a real birth date not in the future and the right
     * check character; a date part that is no real date gives false.
     */
    public static boolean isIDCard(String idCard) throws ParseException {
        // The regex guarantees 17 leading digits, so each charAt(i) - '0' below lies in 0..9.
        if (idCard == null || !idCard.matches("\\d{17}[0-9Xx]")) {
            return false;
        }
        Date birthday;
        try {
            birthday = parseBirthday(idCard);
        } catch (ParseException e) {
            return false;
        }
        if (birthday.after(new Date())) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idCard.charAt(i) - '0') * WEIGHTS[i];
        }
        // Lower-case 'x' is accepted as 'X'.
        return Character.toUpperCase(idCard.charAt(17)) == CHECK_CODES[sum % 11];
    }

    /**
     * The birth date as yyyy-MM-dd.
     */
    public static String getBirthdayByIDCard(String idCard) throws ParseException {
        // No validation is done here: input shorter than 14 characters throws
        // StringIndexOutOfBoundsException.
        Date birthday = parseBirthday(idCard);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(birthday);
    }

    /**
     * 1 for a man (odd 17th digit), 2 for a woman.
     */
    public static int getSexByIDCard(String idCard) {
        // charAt(16) is the 17th character, so the input needs at least 17 characters.
        return (idCard.charAt(16) - '0') % 2 == 1 ? 1 : 2;
    }

    private static Date parseBirthday(String idCard) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        // Strict parsing: "19990230" throws instead of rolling over into March.
        format.setLenient(false);
        return format.parse(idCard.substring(6, 14));
    }
}
