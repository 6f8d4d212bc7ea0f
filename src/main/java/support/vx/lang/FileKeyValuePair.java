package support.vx.lang;

/**
 * A parameter whose value is the path of a file, sent as a file part of a multipart request.
 */
public class FileKeyValuePair extends KeyValuePair {

    /**
     * Kept as an ordinary value with encoding on. Only the type marks it as a file.
     */
    public FileKeyValuePair(String key, String filePath) {
        super(key, filePath);
    }

}
