package support.vx.lang;

import java.lang.ref.WeakReference;

/**
 * Holds an object weakly: available while the object is still reachable and, when it is itself
 * an {@link Available}, reports itself available.
 */
public class WeakAvailable implements Available {

    private final WeakReference<Object> mRef;

    public WeakAvailable(Object object) {
        // Only a weak reference, so holding this never keeps a screen or view alive.
        mRef = new WeakReference<Object>(object);
    }

    /**
     * @return the wrapped object, or null once it has been collected
     */
    public Object getObject() {
        return mRef.get();
    }

    @Override
    public boolean isAvailable() {
        Object object = mRef.get();
        if (object == null) {
            return false;
        }
        // An object that is not an Available counts as available for as long as it is reachable.
        return !(object instanceof Available) || ((Available) object).isAvailable();
    }

}
