package support.vx.soup;

/**
 * What a {@link RequestHandler} hands to a {@link ResponseListener}; each layer defines its own
 * fields (result, progress, exception, source).
 */
public interface Response {
}
