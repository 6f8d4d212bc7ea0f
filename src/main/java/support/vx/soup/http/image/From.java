package support.vx.soup.http.image;

/**
 * Where a loaded image came from.
 */
public enum From {
    /**
     * The loading MEMORY response carries this value even when no bitmap was found.
     */
    MEMORY, DISK, NETWORK
}
