/*
 * Fragment that shows a drawable resource in a zoomable PhotoView over a half-transparent black
 * background, and closes through the activity's back handling on a single tap.
 */
package com.quavozo.app.widget;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.quavozo.app.R;

import support.vx.app.SupportFragment;
import support.vx.widget.photoview.PhotoView;

public class SimpleScaleableImageViewFragment extends SupportFragment {
    private int mImageId;

    /**
     * Must be called before the view is created, because onCreateView reads the id only once.
     */
    public void setImageId(int res) {
        mImageId = res;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The container is dereferenced here, so the fragment must be added into a container view.
        PhotoView photoView = new PhotoView(container.getContext());
        photoView.setImageResource(mImageId);
        photoView.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // A confirmed single tap acts like the back key, leaving the host activity to
                // decide how to close the view.
                getActivity().onBackPressed();
                return false;
            }
            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                // Returning true from both double-tap callbacks marks those events as handled.
                return true;
            }
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return true;
            }
        });
        photoView.setBackgroundColor(getResources().getColor(R.color.black_transparent_50p));
        return photoView;
    }
}
