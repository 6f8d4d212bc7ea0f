package support.vx.lang;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

/**
 * Gives one shared instance for equal strings, so the instance can serve as a lock per value.
 * Entries go away once no caller holds the string.
 */
public class StringPool {

    private static final WeakHashMap<String, WeakReference<String>> POOL = new WeakHashMap<>();

    public static String intern(String value) {
        synchronized (POOL) {
            WeakReference<String> ref = POOL.get(value);
            String pooled = (ref == null) ? null : ref.get();
            if (pooled == null) {
                pooled = value;
                // The value refers to the key only weakly. A strong reference would keep every key
                // reachable, and the map would never shrink.
                POOL.put(pooled, new WeakReference<String>(pooled));
            }
            return pooled;
        }
    }

}
