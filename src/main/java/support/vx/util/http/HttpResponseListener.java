package support.vx.util.http;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

import support.vx.lang.Available;

/**
 * Receives the outcome of one HTTP call, on the thread that made it: either onResponse, or
 * onException (also for an exception thrown by onResponse).
 */
public interface HttpResponseListener {

    /**
     * @param is     the response body (the error body for an error status); closed after return
     * @param length the Content-Length, or -1 when unknown
     */
    void onResponse(Map<String, List<String>> headers, int responseCode, InputStream is, long length,
                    Available available) throws Exception;

    /**
     * Receives every failure of the call, including one thrown by onResponse. It runs on the
     * calling thread, once per call, in place of onResponse.
     */
    void onException(Exception e, Available available);

}
