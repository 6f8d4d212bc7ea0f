package support.vx.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

public class ViewUtil {

    /**
     * @return the view with that id inside view, or null when view is null or holds none
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T findViewByID(View view, int id) {
        // The cast is unchecked, so a wrong T fails with ClassCastException at the caller's
        // assignment.
        return (view == null) ? null : (T) view.findViewById(id);
    }

    /**
     * Sets the background drawable and keeps the view's padding, which setting a background
     * would otherwise replace with the drawable's own.
     */
    public static void setBackgroundWidthPadding(View view, int resId) {
        // Read before the background is set, because setting it can replace the padding.
        final int left = view.getPaddingLeft();
        final int top = view.getPaddingTop();
        final int right = view.getPaddingRight();
        final int bottom = view.getPaddingBottom();
        view.setBackgroundResource(resId);
        // Restored after the background is set, so the view's own padding wins.
        view.setPadding(left, top, right, bottom);
    }

    /**
     * The same for a bitmap. Wrapping it with the view's resources scales it for this screen's
     * density.
     */
    public static void setBackgroundWidthPadding(View view, Bitmap bitmap) {
        final int left = view.getPaddingLeft();
        final int top = view.getPaddingTop();
        final int right = view.getPaddingRight();
        final int bottom = view.getPaddingBottom();
        view.setBackgroundDrawable(new BitmapDrawable(view.getResources(), bitmap));
        view.setPadding(left, top, right, bottom);
    }

}
