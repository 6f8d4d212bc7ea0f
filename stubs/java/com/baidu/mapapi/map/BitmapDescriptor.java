package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;

/**
 * Stand-in for the Baidu map SDK's marker picture: not the vendor's code; written from this app's
 * callers. It keeps the view or the drawable resource it was made from; MapView shows a marker as
 * that view itself (so its texts stay visible and clickable) or, when the view is already shown
 * for another marker, as a picture drawn from it.
 */
public final class BitmapDescriptor {

    private final View mView;
    private final int mResId;

    BitmapDescriptor(View view, int resId) {
        mView = view;
        mResId = resId;
    }

    View newView(Context context) {
        if (mView != null && mView.getParent() == null) {
            // Later changes to this view show on the map. Baidu's descriptor is a fixed picture.
            return mView;
        }
        ImageView image = new ImageView(context);
        if (mView == null) {
            image.setImageResource(mResId);
        } else {
            if (mView.getWidth() == 0) {
                mView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                mView.layout(0, 0, mView.getMeasuredWidth(), mView.getMeasuredHeight());
            }
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, mView.getWidth()), Math.max(1, mView.getHeight()),
                    Bitmap.Config.ARGB_8888);
            mView.draw(new Canvas(bitmap));
            image.setImageBitmap(bitmap);
        }
        return image;
    }
}
