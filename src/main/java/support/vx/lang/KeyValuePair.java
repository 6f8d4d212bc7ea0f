package support.vx.lang;

/**
 * A name and a value, used for HTTP headers and parameters.
 */
public class KeyValuePair {

    private final String mKey;
    private final String mValue;
    /**
     * Whether the value is URL-encoded when written into a query string or form body.
     */
    private final boolean mEncode;

    public KeyValuePair(String key, String value) {
        // Values are encoded unless made through create(key, value, false).
        this(key, value, true);
    }

    private KeyValuePair(String key, String value, boolean encode) {
        mKey = key;
        mValue = value;
        mEncode = encode;
    }

    /**
     * The only way to get a pair whose value is written without encoding.
     */
    public static KeyValuePair create(String key, String value, boolean encode) {
        return new KeyValuePair(key, value, encode);
    }

    public String getKey() {
        return mKey;
    }

    public String getValue() {
        return mValue;
    }

    public boolean isEncode() {
        return mEncode;
    }

}
