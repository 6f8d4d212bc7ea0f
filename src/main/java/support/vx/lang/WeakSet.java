package support.vx.lang;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.WeakHashMap;

/**
 * Set whose elements are held weakly: an element that nothing else references drops out by
 * itself. Not synchronized; callers lock it themselves.
 */
public class WeakSet<E> extends AbstractSet<E> {

    /**
     * The values are placeholders; the weak keys hold the set. Membership follows the elements'
     * equals and hashCode.
     */
    private final WeakHashMap<E, Boolean> mMap = new WeakHashMap<>();

    @Override
    public boolean add(E e) {
        return mMap.put(e, Boolean.TRUE) == null;
    }

    @Override
    public boolean remove(Object o) {
        return mMap.remove(o) != null;
    }

    @Override
    public Iterator<E> iterator() {
        // Iteration and size can change between calls as collected elements drop out.
        return mMap.keySet().iterator();
    }

    @Override
    public int size() {
        return mMap.size();
    }

}
