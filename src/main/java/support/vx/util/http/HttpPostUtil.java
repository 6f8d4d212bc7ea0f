/*
 * Sends POST requests on the calling thread, either as a URL-encoded form or as a multipart body
 * with file parts. Both build the body up front, as bytes or as a chain of streams, so its exact
 * byte length is known. Each then opens the connection through openPost and streams the body
 * through send, which tracks progress. The reply goes through HttpGetUtil.respond. Failures reach
 * the listener's onException, and the finally blocks close the connection and every part stream.
 */
package support.vx.util.http;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.SequenceInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import support.vx.lang.Available;
import support.vx.lang.ConnectionFactory;
import support.vx.lang.FileKeyValuePair;
import support.vx.lang.KeyValuePair;
import support.vx.lang.ProgressInfo;
import support.vx.util.AvailableUtil;
import support.vx.util.IoUtil;

public class HttpPostUtil {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * POST params as a form body (application/x-www-form-urlencoded, UTF-8). outProgressInfo
     * follows the bytes of the body sent. Runs on the calling thread.
     */
    public static void post(String url, List<KeyValuePair> headers, List<KeyValuePair> params,
                            HttpResponseListener listener, ProgressInfo outProgressInfo, Available available) {
        HttpURLConnection conn = null;
        try {
            // The body is built before the connection opens, so its length can be fixed for
            // streaming.
            byte[] body = formBody(params).getBytes(UTF_8);
            conn = openPost(url, headers, "application/x-www-form-urlencoded; charset=UTF-8", available);
            send(conn, new ByteArrayInputStream(body), body.length, outProgressInfo, available);
            HttpGetUtil.respond(conn, listener, available);
        } catch (Exception e) {
            listener.onException(e, available);
        } finally {
            IoUtil.close(conn);
        }
    }

    /**
     * POST params as multipart/form-data: a {@link FileKeyValuePair} is sent as the content of its
     * file, any other pair as a text field. outProgressInfo follows the bytes of the body sent.
     */
    public static void postMulti(String url, List<KeyValuePair> headers, List<KeyValuePair> params,
                                 HttpResponseListener listener, ProgressInfo outProgressInfo, Available available) {
        HttpURLConnection conn = null;
        // Declared outside the try so the finally can close every opened file stream, even when
        // building fails midway.
        List<InputStream> parts = new ArrayList<>();
        try {
            // The boundary is "----" plus the 32 hex digits of a random UUID, chosen at random for
            // each request.
            final String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
            long length = 0;
            if (params != null) {
                for (KeyValuePair param : params) {
                    StringBuilder head = new StringBuilder();
                    // Each part starts with "--", the boundary and CRLF, then its headers.
                    head.append("--").append(boundary).append("\r\n");
                    head.append("Content-Disposition: form-data; name=\"").append(param.getKey()).append('"');
                    if (param instanceof FileKeyValuePair) {
                        // For a file pair, the value is taken as a local file path.
                        File file = new File(param.getValue());
                        head.append("; filename=\"").append(file.getName()).append("\"\r\n");
                        head.append("Content-Type: application/octet-stream\r\n\r\n");
                        byte[] headBytes = head.toString().getBytes(UTF_8);
                        parts.add(new ByteArrayInputStream(headBytes));
                        // The file is opened now, so a missing file fails before any connection is
                        // made; its size must not change before sending, because its length is
                        // counted here.
                        parts.add(new FileInputStream(file));
                        // Counts the bytes of the head plus the file size, not characters.
                        length += headBytes.length + file.length();
                    } else {
                        // Text part: a blank line ends its headers, then the value follows as
                        // UTF-8.
                        head.append("\r\n\r\n");
                        head.append(param.getValue() == null ? "" : param.getValue());
                        byte[] headBytes = head.toString().getBytes(UTF_8);
                        parts.add(new ByteArrayInputStream(headBytes));
                        length += headBytes.length;
                    }
                    // A CRLF closes each part before the next boundary.
                    byte[] end = "\r\n".getBytes(UTF_8);
                    parts.add(new ByteArrayInputStream(end));
                    length += end.length;
                }
            }
            // The final boundary, with its trailing "--", ends the body; it is sent even when
            // there are no params.
            byte[] close = ("--" + boundary + "--\r\n").getBytes(UTF_8);
            parts.add(new ByteArrayInputStream(close));
            // With no params the body is only this line: 2+36+2+2 = 42 bytes.
            length += close.length;

            conn = openPost(url, headers, "multipart/form-data; boundary=" + boundary, available);
            // SequenceInputStream reads the parts one after another, so a file's bytes are
            // streamed, not loaded whole.
            send(conn, new SequenceInputStream(Collections.enumeration(parts)), length, outProgressInfo, available);
            HttpGetUtil.respond(conn, listener, available);
        } catch (Exception e) {
            listener.onException(e, available);
        } finally {
            // Closes every part, whether already drained or never reached.
            for (InputStream part : parts) {
                IoUtil.close(part);
            }
            IoUtil.close(conn);
        }
    }

    private static HttpURLConnection openPost(String url, List<KeyValuePair> headers, String contentType,
                                              Available available) throws Exception {
        // No connection is opened for a job whose Available has gone.
        AvailableUtil.assertAvailable(available);
        HttpURLConnection conn = ConnectionFactory.open(new URL(url));
        conn.setRequestMethod("POST");
        // setDoOutput must come before getOutputStream, which send calls.
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", contentType);
        HttpGetUtil.setHeaders(conn, headers);
        return conn;
    }

    private static void send(HttpURLConnection conn, InputStream body, long length, ProgressInfo progressInfo,
                             Available available) throws Exception {
        // Fixed-length mode sends the body without buffering it whole; the length is cast to int,
        // so it must fit in an int, and the bytes written must equal it.
        conn.setFixedLengthStreamingMode((int) length);
        // The progress maximum is the full body length, the same count the fixed length uses.
        ProgressInfo.setMax(progressInfo, length);
        OutputStream os = null;
        try {
            os = conn.getOutputStream();
            IoUtil.copy(body, os, available, progressInfo);
            os.flush();
        } finally {
            IoUtil.close(os);
        }
    }

    /**
     * The same key=value encoding as URLUtil's query params, without a leading separator; e.g. a=1
     * and b="x y" give "a=1&b=x+y".
     */
    private static String formBody(List<KeyValuePair> params) throws Exception {
        StringBuilder builder = new StringBuilder();
        if (params != null) {
            for (KeyValuePair param : params) {
                // '&' goes only between pairs, never first or last.
                if (builder.length() > 0) {
                    builder.append('&');
                }
                String value = (param.getValue() == null) ? "" : param.getValue();
                builder.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                        .append(param.isEncode() ? URLEncoder.encode(value, "UTF-8") : value);
            }
        }
        return builder.toString();
    }

}
