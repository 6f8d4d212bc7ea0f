package support.vx.soup;

/**
 * One stage of answering a request (memory, disk, network).
 */
public interface RequestHandler<Req, Resp> {

    /**
     * @return true when the request is finished (a final response has been delivered), false when
     * the next stage should run
     */
    boolean handleRequest(Req request, ResponseListener<Req, Resp> listener);
}
