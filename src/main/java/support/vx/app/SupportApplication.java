/*
 * Application base that, when the process starts, sets up SupportData with the application context
 * and then initialises the crash handler. It forwards configuration changes and low-memory
 * callbacks to SupportData's application wrapper.
 */
package support.vx.app;

import android.app.Application;
import android.content.res.Configuration;

public class SupportApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        System.out.println("SupportApplication onCreate");
        initSupportData();

        // support初始化
        SupportCrashHandler.getInstance().init();
    }

    /**
     * Overridable hook. It runs before the crash handler is initialised and passes SupportData's
     * own class name as the second argument.
     */
    protected void initSupportData() {
        SupportData.init(getApplicationContext(), SupportData.class.getName());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        SupportData.getApplicationWrapper().dispatchSupportComponentConfigChanged(newConfig);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        SupportData.getApplicationWrapper().dispatchSupportComponentLowMemory();
    }
}
