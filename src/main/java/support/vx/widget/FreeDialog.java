package support.vx.widget;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.app.Dialog;

/**
 * A dialog whose whole content is the layout given by its id. Subclasses (usually anonymous) look up
 * and wire the layout's views in {@link #onCreate(Bundle)} after calling super.
 */
public class FreeDialog extends Dialog {

    private final int mLayoutId;
    private final int mAnimStyle;

    public FreeDialog(Context context, int layoutId) {
        this(context, layoutId, 0);
    }

    /** animStyle: the window animations style used when the dialog shows and hides, 0 for none. */
    public FreeDialog(Context context, int layoutId, int animStyle) {
        super(context);
        mLayoutId = layoutId;
        mAnimStyle = animStyle;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The feature must be requested before setContentView; Android throws if content has
        // already been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(mLayoutId);
        // 0 keeps the theme's default window animations.
        if (mAnimStyle != 0) {
            getWindow().setWindowAnimations(mAnimStyle);
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findViewByID(int id) {
        return (T) findViewById(id);
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T findViewByID(View view, int id) {
        return (T) view.findViewById(id);
    }
}
