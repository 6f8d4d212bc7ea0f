package support.vx.lang;

import android.util.Log;

import java.util.Arrays;
import java.util.IllegalFormatException;

import support.vx.app.SupportData;

/**
 * Log with the tag and the lowest level that SupportData gives: a debug build logs everything, a
 * release build from the level that {@code Log.isLoggable} allows for the tag (INFO by default).
 * Before SupportData is initialised, DEBUG and above are logged under the tag "Logx".
 */
public class Logx {

    private static final String DEFAULT_TAG = "Logx";

    /**
     * A message built only when it is actually logged.
     */
    public interface DelayMessage {
        String getDelayMessage();
    }

    public static void d(String format, Object... args) {
        log(Log.DEBUG, null, format, args);
    }

    public static void d(DelayMessage message) {
        log(Log.DEBUG, message, null, null);
    }

    public static void e(String format, Object... args) {
        log(Log.ERROR, null, format, args);
    }

    public static void e(DelayMessage message) {
        log(Log.ERROR, message, null, null);
    }

    private static void log(int level, DelayMessage delayMessage, String format, Object[] args) {
        int minLevel = Log.DEBUG;
        String tag = DEFAULT_TAG;
        SupportData data = getSupportData();
        if (data != null) {
            minLevel = data.getLogxLevel();
            if (data.getLogxTag() != null) {
                tag = data.getLogxTag();
            }
        }
        // Android levels rise from VERBOSE (2) to ASSERT (7). A call is logged when its level is
        // at least the minimum.
        if (level < minLevel) {
            return;
        }
        String message;
        // The delayed message and String.format run only after the level check, so a call that is
        // filtered out builds no string.
        if (delayMessage != null) {
            message = delayMessage.getDelayMessage();
        } else if (args == null || args.length == 0) {
            // Without arguments the format is logged as written, so a literal % in it cannot
            // throw.
            message = format;
        } else {
            try {
                message = String.format(format, args);
            } catch (IllegalFormatException e) {
                // A message that does not match its arguments is still logged, never thrown.
                message = format + " " + Arrays.toString(args);
            }
        }
        // valueOf turns a null message into "null", since Log.println throws on a null message.
        Log.println(level, tag, String.valueOf(message));
    }

    /**
     * SupportData.getInstance() must not be called before SupportData.init(), and its level is
     * known only once its base info is loaded; null in both cases.
     */
    private static SupportData getSupportData() {
        try {
            // Either a null wrapper or a NullPointerException means init has not run yet.
            if (SupportData.getApplicationWrapper() == null) {
                return null;
            }
        } catch (NullPointerException notInit) {
            return null;
        }
        SupportData data = SupportData.getInstance();
        try {
            // Called only for the IllegalAccessError it throws while the base info is not loaded.
            data.isDebugVersion();
        } catch (IllegalAccessError notLoaded) {
            return null;
        }
        return data;
    }

}
