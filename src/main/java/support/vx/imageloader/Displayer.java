package support.vx.imageloader;

import android.graphics.Bitmap;
import android.view.View;

import support.vx.lang.ProgressInfo;
import support.vx.soup.http.image.From;

/**
 * Shows the stages of one image load in a view, on the UI thread: loading (with a bitmap already
 * in memory, if any), download progress, and the end (the bitmap, or null with the error). Only
 * the stages whose flag is set are delivered.
 */
public abstract class Displayer<T extends View> {

    public static final int FLAG_SHOW_LOADING = 1;
    public static final int FLAG_SHOW_PROGRESS = 1 << 1;
    public static final int FLAG_SHOW_END = 1 << 2;

    /**
     * By default progress is not delivered.
     */
    private int mFlagShow = FLAG_SHOW_LOADING | FLAG_SHOW_END;

    public void setFlagShow(int flagShow) {
        // Replaces the whole mask; 0 silences every stage.
        this.mFlagShow = flagShow;
    }

    public boolean isFlagShowSet(int flagShow) {
        // True only if every bit asked for is set: LOADING|END with a mask of LOADING gives false.
        return (mFlagShow & flagShow) == flagShow;
    }

    protected void onShowLoading(T view, Bitmap bitmap, Exception exception, From from) {
    }

    protected void onShowProgress(T view, ProgressInfo progress, Bitmap bitmap, Exception exception, From from) {
    }

    protected void onShowEnd(T view, Bitmap bitmap, Exception exception, From from) {
    }
}
