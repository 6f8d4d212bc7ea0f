package support.vx.util;

import android.os.Bundle;

public class BundleUtil {

    /**
     * @return the string under key, or defaultValue when the bundle is null or holds no string there
     */
    public static String getString(Bundle bundle, String key, String defaultValue) {
        if (bundle == null) {
            return defaultValue;
        }
        // getString gives null both for a missing key and for a value of another type.
        String value = bundle.getString(key);
        return (value == null) ? defaultValue : value;
    }

}
