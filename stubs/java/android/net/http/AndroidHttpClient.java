package android.net.http;

/**
 * Stand-in for Android's AndroidHttpClient, which SDK 35 no longer has: not the platform's code;
 * written from this app's callers (support.vx.util.IoUtil.close). Nothing in the app opens one, so
 * it holds no connections and close() has nothing to release.
 */
public final class AndroidHttpClient {

    public void close() {
    }
}
