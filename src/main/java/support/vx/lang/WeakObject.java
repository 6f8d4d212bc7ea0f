package support.vx.lang;

import java.lang.ref.WeakReference;

/**
 * Weak reference to an object, so a pending job does not keep it alive; {@link #get()} gives
 * null once it has been collected.
 */
public class WeakObject<T> extends WeakReference<T> {

    public WeakObject(T object) {
        super(object);
    }

    /**
     * A factory that infers the type: create(view) instead of new WeakObject<View>(view).
     */
    public static <T> WeakObject<T> create(T object) {
        return new WeakObject<T>(object);
    }

}
