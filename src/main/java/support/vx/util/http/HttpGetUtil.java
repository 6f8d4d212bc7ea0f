/*
 * Performs a GET on the calling thread, and holds the header and response steps that HttpPostUtil
 * reuses. Results reach the listener through onResponse, with the status, headers and body stream.
 * Any exception on the way goes to onException, including an AvailableException and one thrown by
 * the listener's own onResponse. The connection is closed in every case.
 */
package support.vx.util.http;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import support.vx.lang.Available;
import support.vx.lang.ConnectionFactory;
import support.vx.lang.KeyValuePair;
import support.vx.util.AvailableUtil;
import support.vx.util.IoUtil;
import support.vx.util.URLUtil;

public class HttpGetUtil {

    /**
     * GET url with params appended to its query string. Runs on the calling thread and has called
     * the listener once it returns.
     */
    public static void get(String url, List<KeyValuePair> headers, List<KeyValuePair> params,
                           HttpResponseListener listener, Available available) {
        HttpURLConnection conn = null;
        try {
            // Checked before opening, so a job whose Available has gone makes no request; the
            // AvailableException lands in onException.
            AvailableUtil.assertAvailable(available);
            conn = ConnectionFactory.open(new URL(URLUtil.appendParams(url, params)));
            conn.setRequestMethod("GET");
            setHeaders(conn, headers);
            respond(conn, listener, available);
        } catch (Exception e) {
            listener.onException(e, available);
        } finally {
            IoUtil.close(conn);
        }
    }

    static void setHeaders(HttpURLConnection conn, List<KeyValuePair> headers) {
        if (headers != null) {
            for (KeyValuePair header : headers) {
                // addRequestProperty keeps earlier values, so a repeated key sends several values
                // instead of replacing one.
                conn.addRequestProperty(header.getKey(), header.getValue());
            }
        }
    }

    /**
     * Reads the status and hands the body (or the error body) to the listener.
     */
    static void respond(HttpURLConnection conn, HttpResponseListener listener, Available available) throws Exception {
        final int responseCode = conn.getResponseCode();
        // Checked again after the blocking wait for the status, so a job given up meanwhile skips
        // the body.
        AvailableUtil.assertAvailable(available);
        // Responses with status 400 and above carry their body on the error stream, not the input
        // stream.
        InputStream is = (responseCode >= HttpURLConnection.HTTP_BAD_REQUEST) ? conn.getErrorStream() : conn.getInputStream();
        // A missing body stream becomes an empty stream, so the listener always gets a non-null
        // stream.
        if (is == null) {
            is = new ByteArrayInputStream(new byte[0]);
        }
        try {
            listener.onResponse(conn.getHeaderFields(), responseCode, is, conn.getContentLength(), available);
        } finally {
            // The stream is closed once onResponse returns, so the listener must read it before
            // returning.
            IoUtil.close(is);
        }
    }

}
