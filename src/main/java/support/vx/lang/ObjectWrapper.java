package support.vx.lang;

/**
 * Mutable holder, for a value set from inside an anonymous class.
 */
public class ObjectWrapper<T> {

    /**
     * Not synchronized or volatile. Sharing it between threads needs ordering from elsewhere.
     */
    private T mObject;

    public void set(T object) {
        mObject = object;
    }

    public T get() {
        return mObject;
    }

}
