package support.vx.app.ext;

import android.net.http.HttpResponseCache;

import java.io.File;

import support.vx.lang.Logx;
import support.vx.util.ContextUtil;

/**
 * Installs the HTTP response cache that HttpURLConnection requests use, so that requests sending
 * "Cache-Control: only-if-cached" can be answered from disk.
 */
public class HttpData extends ExternalSupportData {

    private static final String HTTP_CACHE_DIR = "http";
    /**
     * 10 MiB, i.e. 10,485,760 bytes.
     */
    private static final long HTTP_CACHE_SIZE = 10 * 1024 * 1024;

    @Override
    public void onCreate() {
        // Returns early when a cache is already installed, so a second create keeps the installed
        // cache.
        if (HttpResponseCache.getInstalled() != null) {
            return;
        }
        File cacheDir = new File(ContextUtil.getApplicationContext().getCacheDir(), HTTP_CACHE_DIR);
        try {
            // Throws IOException when the cache cannot be set up; that is caught below.
            HttpResponseCache.install(cacheDir, HTTP_CACHE_SIZE);
            Logx.d(mClassName + " http cache installed at %s", cacheDir.getAbsolutePath());
        } catch (Exception e) {
            // without a cache every request goes to the network
            e.printStackTrace();
        }
    }
}
