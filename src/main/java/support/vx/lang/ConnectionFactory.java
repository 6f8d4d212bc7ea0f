/*
 * Opens HTTP connections with a 15 second connect timeout and a 30 second read timeout, so a
 * silent server makes the caller's request fail rather than block its thread.
 */
package support.vx.lang;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Opens the HTTP connections of the library with common timeouts.
 */
public class ConnectionFactory {

    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;

    public static HttpURLConnection open(URL url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(CONNECT_TIMEOUT);
        conn.setReadTimeout(READ_TIMEOUT);
        return conn;
    }

}
