package support.vx.util;

import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

/**
 * Debug printing to standard output.
 */
public class PrintUtil {

    public static void printHeaders(Map<String, List<String>> headers) {
        if (headers == null) {
            return;
        }
        for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
            // HttpURLConnection lists the status line under a null key, so it prints as "null:
            // [...]".
            System.out.println(entry.getKey() + ": " + entry.getValue());
        }
    }

    /**
     * Prints the status line and the response headers of the connection.
     */
    public static void printHeaders(HttpURLConnection conn) {
        // getResponseCode may perform the request itself. A failure is printed, and the headers
        // are still printed.
        try {
            System.out.println(conn.getResponseCode() + " " + conn.getResponseMessage());
        } catch (Exception e) {
            System.out.println(e);
        }
        printHeaders(conn.getHeaderFields());
    }

}
