package support.vx.util;

import android.view.View;

import support.vx.lang.Available;
import support.vx.lang.AvailableException;
import support.vx.lang.Objects;
import support.vx.lang.WeakAvailable;
import support.vx.lang.WeakObject;

public class AvailableUtil {

    /**
     * An absent Available (null) binds the job to nothing, so the job stays wanted.
     */
    public static boolean isAvailable(Available available) {
        return available == null || available.isAvailable();
    }

    /**
     * @throws AvailableException when the Available is no longer available
     */
    public static void assertAvailable(Available available) {
        if (!isAvailable(available)) {
            throw new AvailableException();
        }
    }

    /**
     * The Available a background job may keep: screens and their parts (see
     * {@link Objects#isWeakInThread}) are wrapped weakly, anything else is returned itself.
     */
    public static Available createAvailable(Available available) {
        if (Objects.isWeakInThread(available)) {
            return new WeakAvailable(available);
        }
        return available;
    }

    /**
     * Binds a job to the view's tag slot: the tag is set to the marker, and the returned Available
     * stays available while the view lives and still carries this marker in that slot. A later
     * call for the same view and slot makes the earlier one unavailable.
     */
    public static Available createAvailable(View view, final int tagId, final Object marker) {
        // The tag is set before the Available is built, so the returned Available starts out
        // available.
        view.setTag(tagId, marker);
        // Weak, so the job does not keep the view alive. Once the view is collected, the job is
        // unavailable.
        final WeakObject<View> viewRef = WeakObject.create(view);
        return new Available() {
            @Override
            public boolean isAvailable() {
                View v = viewRef.get();
                // Compared by identity: an equal but distinct marker from a later call still ends
                // this binding.
                return v != null && v.getTag(tagId) == marker;
            }
        };
    }

}
