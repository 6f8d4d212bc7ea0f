package support.vx.util;

import java.util.Collection;
import java.util.Map;

/**
 * Null-or-empty checks.
 */
public class EmptyUtil {

    /**
     * True for null or a zero-length text. Blank text (spaces) is not empty.
     */
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    /**
     * For a number field, 0 means "not set".
     */
    public static boolean isEmpty(long value) {
        // A boxed Long or Integer picks the Object overload instead, where 0 is not empty.
        return value == 0;
    }

    /**
     * For any other object, null is empty, and so is a zero-length text held as an Object.
     */
    public static boolean isEmpty(Object object) {
        // && binds tighter than ||, so the length test only applies to a CharSequence.
        return object == null || object instanceof CharSequence && ((CharSequence) object).length() == 0;
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    /**
     * A primitive array is not an Object[]. It goes to isEmpty(Object) and is never empty there
     * unless null.
     */
    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

}
