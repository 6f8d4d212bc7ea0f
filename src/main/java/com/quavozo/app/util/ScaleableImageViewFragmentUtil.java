/*
 * Fragment that loads one image from a URL into a zoomable PhotoView, centred inside its bounds.
 * setImageUrl must be called before the view is created, because onCreateView reads the URL once
 * to start the load.
 */
package com.quavozo.app.util;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import support.vx.app.SupportFragment;
import support.vx.imageloader.ImageLoader;
import support.vx.util.BitmapUtil;
import support.vx.widget.photoview.PhotoView;

public class ScaleableImageViewFragmentUtil extends SupportFragment {

    private String mImageUrl;

    /**
     * The fragment framework needs a public no-argument constructor to recreate the fragment.
     */
    public ScaleableImageViewFragmentUtil() {
    }

    public void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        PhotoView pv = new PhotoView(container.getContext());
        pv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // Asks for a fixed 522x596 target, scaled to fit inside, whatever the screen size.
        ImageLoader.display(mImageUrl, pv, 522, 596, BitmapUtil.ScaleType.INSIDE);

        return pv;
    }
}
