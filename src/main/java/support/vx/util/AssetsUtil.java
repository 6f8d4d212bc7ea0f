package support.vx.util;

import java.io.InputStream;

import support.vx.lang.Available;
import support.vx.lang.ProgressInfo;

public class AssetsUtil {

    /**
     * Reads a file of the app's assets as UTF-8 text.
     *
     * @param path path inside assets, e.g. "config/subway.json"
     */
    public static String readAllAsString(String path, Available available, ProgressInfo progressInfo) throws Exception {
        // Stays null if open throws, and the finally then passes null to close.
        InputStream is = null;
        try {
            is = ContextUtil.getApplicationContext().getAssets().open(path);
            // The stream is closed here whether reading succeeds or fails.
            return IoUtil.readAllAsString(is, available, progressInfo);
        } finally {
            IoUtil.close(is);
        }
    }

}
