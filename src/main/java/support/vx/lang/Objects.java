package support.vx.lang;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.view.View;

/**
 * Object helpers (java.util.Objects is not in every Android release the library runs on).
 */
public class Objects {

    /**
     * True when both are null or a equals b.
     */
    public static boolean equals(Object a, Object b) {
        // a == b also covers both being null, so equals is never called on null.
        return (a == b) || (a != null && a.equals(b));
    }

    public static <T> T requireNonNull(T object) {
        if (object == null) {
            throw new NullPointerException();
        }
        return object;
    }

    /**
     * Whether a background job must hold the object only weakly: screens and their parts
     * (activities and other non-application contexts, fragments, views, dialogs), which must be
     * free to go away while the job runs.
     */
    public static boolean isWeakInThread(Object object) {
        // The Application context lives as long as the process, so it may be held strongly. Both
        // Fragment kinds are listed because they share no common type.
        return (object instanceof Context && !(object instanceof Application))
                || object instanceof android.app.Fragment
                || object instanceof android.support.v4.app.Fragment
                || object instanceof View
                || object instanceof Dialog;
    }

}
