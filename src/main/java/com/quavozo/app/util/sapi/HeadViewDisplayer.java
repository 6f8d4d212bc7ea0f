/*
 * Image display callbacks for an ImageView: while loading, it shows the supplied bitmap or else a
 * placeholder. At the end, it sets the loaded bitmap only if the holder object is still reachable.
 */
package com.quavozo.app.util.sapi;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.quavozo.app.R;

import java.lang.ref.WeakReference;

import support.vx.imageloader.Displayer;
import support.vx.soup.http.image.From;

/**
 * 图片显示器，只在持有者仍存在时显示加载完成的图片
 */
public class HeadViewDisplayer<T> extends Displayer<ImageView> {

    /**
     * The holder is kept through a weak reference so a pending image load does not keep it alive.
     */
    private WeakReference<T> mActivityRef;

    /**
     * A value of -1 means no custom placeholder, so onShowLoading falls back to
     * R.drawable.default_loading.
     */
    public int defaultImgId = -1;


    public HeadViewDisplayer(T activity) {
        mActivityRef = new WeakReference<T>(activity);
        setFlagShow(4);
    }

    public HeadViewDisplayer(T activity, int defaultImgId) {
        mActivityRef = new WeakReference<T>(activity);
        this.defaultImgId = defaultImgId;
        setFlagShow(4);
    }

    private T getUserInfoActivity() {
        return mActivityRef.get();
    }

    @Override
    protected void onShowLoading(ImageView view, Bitmap bitmap, Exception exception, From from) {
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
        } else {
            if (defaultImgId != -1) {
                view.setImageResource(defaultImgId);
            } else {
                view.setImageResource(R.drawable.default_loading);
            }
        }
    }

    @Override
    protected void onShowEnd(ImageView view, Bitmap bitmap, Exception exception, From from) {
        T activity = getUserInfoActivity();
        if (activity != null) {
            // A null bitmap at the end leaves whatever the loading step put in the view.
            if (bitmap != null) {
                view.setImageBitmap(bitmap);
            }
        }
    }
}
