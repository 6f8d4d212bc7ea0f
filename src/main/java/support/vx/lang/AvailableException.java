package support.vx.lang;

/**
 * Thrown by a job that stops because its {@link Available} is no longer available.
 */
public class AvailableException extends RuntimeException {

    /**
     * Unchecked, so it can leave a copy loop without every method declaring it.
     */
    public AvailableException() {
        super("not available");
    }

}
