/*
 * Fragment base that mirrors SupportActivity. It takes the shared SupportData, creates UI and
 * background WeakHandlers with itself as the callback, and reports availability from its own
 * create and destroy callbacks. By default handleMessage leaves every message unhandled.
 */
package support.vx.app;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;

import support.vx.lang.Available;
import support.vx.lang.WeakHandler;
import support.vx.util.ViewUtil;

public class SupportFragment extends Fragment implements Available, Handler.Callback {

    protected SupportData mData;

    protected WeakHandler mHandlerUi;

    protected WeakHandler mHandlerBackground;

    /**
     * True only between onCreate and onDestroy. It is false before onCreate and after onDestroy.
     */
    private boolean mAvailable;

    public SupportFragment() {
        mData = SupportData.getInstance();
        mHandlerUi = WeakHandler.create(true, this, this);
        mHandlerBackground = WeakHandler.create(false, this, this);
    }

    public static <T extends View> T findViewByID(View view, int id) {
        return ViewUtil.findViewByID(view, id);
    }

    @SuppressWarnings("unused")
    public <T extends View> T findViewByID(int id) {
        return ViewUtil.findViewByID(getView(), id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mAvailable = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.mAvailable = false;
    }

    public SupportActivity getSupportActivity() {
        // The cast throws ClassCastException if the host is not a SupportActivity. It returns null
        // while the fragment is detached.
        return (SupportActivity) super.getActivity();
    }

    @Override
    public boolean isAvailable() {
        return this.mAvailable;
    }

    @Override
    public boolean handleMessage(Message message) {
        return false;
    }

}
