package support.vx.app;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import support.vx.lang.Logx;

/**
 * Started by SupportData once its init is complete. While it runs the process counts as a
 * service process, so background work (saving settings, downloads) is less likely to be cut off
 * when the screens go to the background.
 */
public class SupportService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logx.d("SupportService onStartCommand");
        // If the system kills the process, it recreates the service and calls this again with a
        // null intent.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started only, never bound.
        return null;
    }
}
