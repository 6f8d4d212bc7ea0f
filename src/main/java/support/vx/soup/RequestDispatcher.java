package support.vx.soup;

/**
 * Runs a request through its handlers; the work runs on background threads and the responses
 * reach the listener from there.
 */
public interface RequestDispatcher<Req, Resp> {

    /**
     * May answer before returning, as on a memory hit, or later from other threads.
     */
    void dispatchRequest(Req request, ResponseListener<Req, Resp> listener);
}
