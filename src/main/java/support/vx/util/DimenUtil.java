package support.vx.util;

public class DimenUtil {

    /**
     * Converts density-independent pixels into pixels of this screen, rounded.
     */
    public static int dp2px(float dp) {
        final float density = ContextUtil.getApplicationContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds half up for non-negative values, e.g. 3dp at density 1.5 gives 4.5 +
        // 0.5, cast to 5.
        return (int) (dp * density + 0.5f);
    }

}
