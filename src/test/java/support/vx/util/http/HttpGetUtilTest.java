/*
 * Runs HttpGetUtil.get against a JDK HttpServer on a free loopback port, made fresh for each test.
 * The handler records each request's raw query and Cache-Control header, then answers 404 with
 * "gone" for /missing and 200 with "ok" otherwise. Each test passes a Recorder that counts
 * callbacks and keeps the code, body or exception, and reads it right after get returns, so the
 * answer must arrive during the call.
 */
package support.vx.util.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import support.vx.lang.Available;
import support.vx.lang.KeyValuePair;
import support.vx.util.ExceptionUtil;
import support.vx.util.IoUtil;

/**
 * One call ends in exactly one of onResponse (the body, an error body too) and onException.
 */
public class HttpGetUtilTest {

    private HttpServer mServer;
    private String mBase;
    private final List<String> mQueries = new ArrayList<>();
    private final List<String> mHeaders = new ArrayList<>();

    /**
     * calls counts both callbacks together, so a value of 1 shows exactly one of them ran.
     */
    private static class Recorder implements HttpResponseListener {
        int code;
        String body;
        Exception exception;
        int calls;

        @Override
        public void onResponse(Map<String, List<String>> headers, int responseCode, InputStream is, long length,
                               Available available) throws Exception {
            calls++;
            code = responseCode;
            // The body is read inside the callback, with the same Available the call was given.
            body = IoUtil.readAllAsString(is, available, null);
        }

        @Override
        public void onException(Exception e, Available available) {
            calls++;
            exception = e;
        }
    }

    @Before
    public void start() throws Exception {
        // Port 0 takes any free port, and a backlog of 0 uses the system default.
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                mQueries.add(exchange.getRequestURI().getRawQuery());
                mHeaders.add(exchange.getRequestHeaders().getFirst("Cache-Control"));
                boolean missing = exchange.getRequestURI().getPath().equals("/missing");
                byte[] body = (missing ? "gone" : "ok").getBytes(StandardCharsets.UTF_8);
                // The body length is sent up front, so the response has a fixed length.
                exchange.sendResponseHeaders(missing ? 404 : 200, body.length);
                OutputStream os = exchange.getResponseBody();
                os.write(body);
                os.close();
            }
        });
        mServer.start();
        // The real port is read back after start to build the base URL.
        mBase = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + mServer.getAddress().getPort();
    }

    @After
    public void stop() {
        mServer.stop(0);
    }

    @Test
    public void paramsGoToTheQueryAndHeadersAreSent() {
        Recorder recorder = new Recorder();
        // The header pair is made with false, so No-Cache reaches the server as it is, while the
        // city param arrives percent-encoded in the query.
        HttpGetUtil.get(mBase + "/a", Collections.singletonList(KeyValuePair.create("Cache-Control", "No-Cache", false)),
                Collections.singletonList(new KeyValuePair("city", "北京")), recorder, null);

        assertEquals(1, recorder.calls);
        assertEquals(200, recorder.code);
        assertEquals("ok", recorder.body);
        assertEquals("city=%E5%8C%97%E4%BA%AC", mQueries.get(0));
        assertEquals("No-Cache", mHeaders.get(0));
    }

    @Test
    public void errorStatusStillDeliversItsBody() {
        Recorder recorder = new Recorder();
        // null headers and params are both accepted.
        HttpGetUtil.get(mBase + "/missing", null, null, recorder, null);

        assertEquals(1, recorder.calls);
        assertEquals(404, recorder.code);
        assertEquals("gone", recorder.body);
        // A 404 is not an exception: onResponse gets the code and the body.
        assertNull(recorder.exception);
    }

    @Test
    public void unreachableServerEndsInANetworkException() {
        // Stopping the server first leaves nothing listening on the port, so the connection fails.
        mServer.stop(0);
        Recorder recorder = new Recorder();
        HttpGetUtil.get(mBase + "/a", null, null, recorder, null);

        assertEquals(1, recorder.calls);
        assertTrue(ExceptionUtil.isNetworkException(recorder.exception));
    }

    @Test
    public void unavailableCallerIsNotAnswered() {
        Recorder recorder = new Recorder();
        // An Available that is false from the start: get answers through onException with an
        // AvailableException, and the server records no request.
        HttpGetUtil.get(mBase + "/a", null, null, recorder, new Available() {
            @Override
            public boolean isAvailable() {
                return false;
            }
        });

        assertEquals(1, recorder.calls);
        assertTrue(ExceptionUtil.isAvailableException(recorder.exception));
        assertTrue(mQueries.isEmpty());
    }
}
