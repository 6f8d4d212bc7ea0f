/*
 * Validators for short identifier strings; each returns false for null or empty input and
 * otherwise requires the whole string to match its pattern, since Matcher.matches anchors at both
 * ends.
 */
package support.vx.util;

import android.text.TextUtils;
import android.util.Patterns;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexUtil {

    /**
     * A nonzero first digit followed by 4 to 8 digits, so 5 to 9 digits in all: "10000" matches,
     * while "01234" and "1234" do not.
     */
    private static final Pattern QQ_PATTERN = Pattern.compile("[1-9][0-9]{4,8}");
    /**
     * Exactly a 1 followed by ten digits, so 11 digits in all; a 10-digit string or one with a
     * leading plus sign fails.
     */
    private static final Pattern CHINESE_MOBILE_PHONE_PATTERN = Pattern.compile("^(1)\\d{10}$");
    /**
     * Only lowercase ASCII letters, digits and underscores are allowed; any uppercase letter or
     * hyphen makes the match fail.
     */
    private static final Pattern WX_PATTERN = Pattern.compile("^[a-z_\\d]+$");

    public static boolean isEmailAddress(String address) {
        boolean result;
        if (TextUtils.isEmpty(address)) {
            result = false;
        } else {
            final Matcher match = Patterns.EMAIL_ADDRESS.matcher(address);
            result = match.matches();
        }
        return result;
    }

    public static boolean isWeiX(String weixinNumber) {
        boolean result;
        if (TextUtils.isEmpty(weixinNumber)) {
            result = false;
        } else {
            final Matcher match = WX_PATTERN.matcher(weixinNumber);
            result = match.matches();
        }
        return result;
    }

    public static boolean isChineseMobilePhoneNumber(String number) {
        boolean result;
        if (TextUtils.isEmpty(number)) {
            result = false;
        } else {
            final Matcher match = CHINESE_MOBILE_PHONE_PATTERN.matcher(number);
            result = match.matches();
        }
        return result;
    }

    public static boolean isPhoneNumber(String number) {
        boolean result;
        if (TextUtils.isEmpty(number)) {
            result = false;
        } else {
            // Patterns.PHONE is the platform's general phone pattern, which allows separators such
            // as spaces and dashes, so this accepts more formats than isChineseMobilePhoneNumber.
            final Matcher match = Patterns.PHONE.matcher(number);
            result = match.matches();
        }
        return result;
    }

    public static boolean isQQNumber(String number) {
        boolean result;
        if (TextUtils.isEmpty(number)) {
            result = false;
        } else {
            final Matcher match = QQ_PATTERN.matcher(number);
            result = match.matches();
        }
        return result;
    }

}
