/*
 * Returns a random (version 4) UUID in its 36-character hyphenated text form.
 */
package support.vx.util;

import java.util.UUID;

public class UUIDUtil {

    public static String randomUUID() {
        return UUID.randomUUID().toString();
    }

}
