/*
 * Answers whether the device now has a connected network, via the ConnectivityManager of the
 * Application context.
 */
package support.vx.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

    /**
     * Whether the device has an active network that is connected.
     */
    public static boolean hasConnectedActiveNetwork() {
        ConnectivityManager cm = (ConnectivityManager) ContextUtil.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and no active network both count as not connected.
        NetworkInfo info = (cm == null) ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

}
