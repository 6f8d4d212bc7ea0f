package support.vx.util;

import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

public class DisplayUtil {

    /**
     * Full size of the default display in pixels, system bars included, in the current
     * orientation.
     */
    public static Point getScreenRealSize() {
        WindowManager wm = (WindowManager) ContextUtil.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        // A new Point each call, so the caller may change it freely.
        wm.getDefaultDisplay().getRealSize(size);
        return size;
    }

}
