package support.vx.soup;

import support.vx.lang.Available;
import support.vx.util.AvailableUtil;

/**
 * A request that lives as long as the object that made it: it stops being available when that
 * object (an activity, a fragment, a view binding) is no longer available.
 */
public class SimpleRequest implements Available {

    private final Available mOrgAvailable;

    public SimpleRequest(Available orgAvailable) {
        // Wrapped once through AvailableUtil. Every isAvailable call asks that wrapper, so
        // availability follows the origin.
        mOrgAvailable = AvailableUtil.createAvailable(orgAvailable);
    }

    @Override
    public boolean isAvailable() {
        return AvailableUtil.isAvailable(mOrgAvailable);
    }
}
