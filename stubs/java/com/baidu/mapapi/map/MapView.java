package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Locale;

/**
 * Stand-in for the Baidu map SDK's map view: not the vendor's code; written from this app's
 * callers. No map tiles are drawn: a plain placeholder names the map centre, zoom and "my
 * location", and each marker of its BaiduMap is shown as its own view, placed around the centre by
 * a simple linear projection (256 * 2^zoom pixels per 360 degrees). Clicking a marker or the
 * placeholder goes to the BaiduMap's listeners.
 */
public class MapView extends FrameLayout {

    private final BaiduMap mMap = new BaiduMap(this);
    private final TextView mPlaceholder;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPlaceholder = new TextView(context);
        mPlaceholder.setGravity(Gravity.CENTER);
        mPlaceholder.setTextColor(Color.DKGRAY);
        mPlaceholder.setBackgroundColor(0xFFDDE8D5);
        mPlaceholder.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mMap.onMapClicked();
            }
        });
        addView(mPlaceholder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        refresh();
    }

    public BaiduMap getMap() {
        return mMap;
    }

    /**
     * Does nothing in this stub, whereas the SDK's view shows or hides its zoom buttons.
     */
    public void showZoomControls(boolean show) {
    }

    /**
     * Empty here, as are onPause and onDestroy, whereas in the SDK these drive the map view's
     * rendering and its release.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    /** Shows the map's current status, location and markers again. */
    void refresh() {
        String text = String.format(Locale.US, "地图 %.5f,%.5f 级别%.0f",
                mMap.mStatus.target.latitude, mMap.mStatus.target.longitude, mMap.mStatus.zoom);
        if (mMap.mMyLocationEnabled && mMap.mLocationData != null) {
            text += String.format(Locale.US, "\n我的位置 %.5f,%.5f",
                    mMap.mLocationData.latitude, mMap.mLocationData.longitude);
        }
        mPlaceholder.setText(text);
        removeViews(1, getChildCount() - 1);
        for (Overlay overlay : mMap.mOverlays) {
            final Marker marker = (Marker) overlay;
            BitmapDescriptor icon = marker.mIcon != null ? marker.mIcon
                    : BitmapDescriptorFactory.fromResource(android.R.drawable.ic_menu_mylocation);
            View view = icon.newView(getContext());
            view.setTag(marker);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mMap.onMarkerClicked(marker);
                }
            });
            addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        double pixelsPerDegree = 256 * Math.pow(2, mMap.mStatus.zoom) / 360;
        for (int i = 1; i < getChildCount(); i++) {
            View child = getChildAt(i);
            Marker marker = (Marker) child.getTag();
            int x = getWidth() / 2
                    + (int) ((marker.getPosition().longitude - mMap.mStatus.target.longitude) * pixelsPerDegree);
            int y = getHeight() / 2
                    - (int) ((marker.getPosition().latitude - mMap.mStatus.target.latitude) * pixelsPerDegree);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            child.layout(x - w / 2, y - h, x - w / 2 + w, y);
        }
    }
}
