package support.vx.soup;

/**
 * Receives the responses of one request. It may be called several times (loading, progress) and
 * on any thread; {@code finish} is true on the last call for the request.
 */
public interface ResponseListener<Req, Resp> {

    /**
     * Can run before dispatchRequest returns, so the listener must be ready when it is passed in.
     */
    void onResponse(Req request, Resp response, boolean finish);
}
