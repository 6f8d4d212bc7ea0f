/*
 * Holds a max and progress pair as longs and calls the overridable onUpdate hook only when a
 * setter actually changes a value, so subclasses can react to real changes. The static setters
 * accept a null ProgressInfo and do nothing, which lets copy loops report progress optionally.
 */
package support.vx.lang;

public class ProgressInfo {

    private long mMax;
    private long mProgress;

    public ProgressInfo() {
    }

    public ProgressInfo(long max, long progress) {
        mMax = max;
        mProgress = progress;
    }

    /**
     * Both values are written before the single notification, so onUpdate sees a consistent pair
     * instead of two separate updates.
     */
    public void set(long max, long progress) {
        if (mMax != max || mProgress != progress) {
            mMax = max;
            mProgress = progress;
            notifyUpdate();
        }
    }

    public void setMax(long max) {
        if (mMax != max) {
            mMax = max;
            notifyUpdate();
        }
    }

    public long getMax() {
        return mMax;
    }

    public void setProgress(long progress) {
        if (mProgress != progress) {
            mProgress = progress;
            notifyUpdate();
        }
    }

    public long getProgress() {
        return mProgress;
    }

    public static void setProgress(ProgressInfo progressInfo, long progress) {
        if (progressInfo == null) {
            return;
        }

        progressInfo.setProgress(progress);
    }

    public static void setMax(ProgressInfo progressInfo, long max) {
        if (progressInfo == null) {
            return;
        }
        progressInfo.setMax(max);
    }

    /**
     * Finished means max is positive and progress equals it exactly; max 0 with progress 0 is not
     * finished, and neither is progress past max.
     */
    public boolean isProgressFinished() {
        final long max = getMax();
        final long progress = getProgress();
        return max > 0 && max == progress;
    }

    private void notifyUpdate() {
        onUpdate();
    }

    /**
     * called when max or progress changes
     */
    protected void onUpdate() {

    }

    @Deprecated
    private float getProgressPercent() {
        final long max = getMax();
        final long progress = getProgress();
        float percent = -1;
        if (max > 0 && progress >= 0 && progress <= max) {
            final float far = (float) progress;
            final float fMax = (float) max;
            final float ffar = far / fMax;
            percent = ffar * 100;
        }
        return percent;
    }

    /**
     * Out-of-range values give -1 from getProgressPercent; otherwise the float percent is
     * truncated, so max 3 and progress 1 give 33.33 and then 33.
     */
    public int getProgressPercentInt() {
        final float percent = getProgressPercent();
        return (int) percent;
    }

}
