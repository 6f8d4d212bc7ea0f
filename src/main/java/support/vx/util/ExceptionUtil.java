package support.vx.util;

import java.io.IOException;

import support.vx.lang.AvailableException;

/**
 * Sorts the exceptions that requests end with.
 */
public class ExceptionUtil {

    /**
     * True when the exception or one of its causes is an I/O failure (no connection, unknown host,
     * timeout, connection closed).
     */
    public static boolean isNetworkException(Throwable throwable) {
        // Any IOException counts, file errors included. Socket timeouts and unknown hosts are
        // subclasses.
        return findCause(throwable, IOException.class);
    }

    /**
     * True when the exception or one of its causes says the job was given up because its
     * Available went away.
     */
    public static boolean isAvailableException(Throwable throwable) {
        return findCause(throwable, AvailableException.class);
    }

    private static boolean findCause(Throwable throwable, Class<? extends Throwable> type) {
        Throwable t = throwable;
        // Bounded, in case a cause chain loops.
        for (int i = 0; t != null && i < 32; i++) {
            // Subclasses of the type match too.
            if (type.isInstance(t)) {
                return true;
            }
            t = t.getCause();
        }
        return false;
    }

}
