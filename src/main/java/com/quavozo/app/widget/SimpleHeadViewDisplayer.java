/*
 * Image displayer that sets a loaded bitmap on an ImageView only while its activity is still
 * referenced. It holds that activity weakly so that pending loads do not keep it alive.
 */
package com.quavozo.app.widget;

import android.graphics.Bitmap;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

import support.vx.app.SupportActivity;
import support.vx.imageloader.Displayer;
import support.vx.soup.http.image.From;

public class SimpleHeadViewDisplayer extends Displayer<ImageView> {
    private WeakReference<SupportActivity> mActivityRef;

    public SimpleHeadViewDisplayer(SupportActivity activity) {
        mActivityRef = new WeakReference<SupportActivity>(activity);
        setFlagShow(4);
    }

    private SupportActivity getSupportActivity() {
        return mActivityRef.get();
    }

    @Override
    protected void onShowEnd(ImageView view, Bitmap bitmap, Exception exception, From from) {
        SupportActivity activity = getSupportActivity();
        if (activity != null) {
            if (bitmap != null) {
                view.setImageBitmap(bitmap);
            }
        }
    }
}
