package support.vx.lang;

/**
 * Something whose work is still wanted. Background jobs ask it before delivering a result and drop
 * the result once it answers false (a closed screen, a replaced request).
 */
public interface Available {

    /**
     * Asked again before each stage of a job, on background threads as well.
     */
    boolean isAvailable();

}
