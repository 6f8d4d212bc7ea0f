package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu map SDK's map controller: not the vendor's code; written from this app's
 * callers. It keeps the map status (centre and zoom, starting at 39.915,116.404 zoom 12, zoom held
 * within the min/max levels), the overlays and the "my location" data and settings, and has its
 * MapView show them. A status update that changes the status tells the OnMapStatusChangeListener
 * start, change and finish, posted to the main looper as a finished move would be; an update to
 * the status the map already has tells nothing. Clicking a marker view calls the
 * OnMarkerClickListener; clicking the map calls the OnMapClickListener with the map centre.
 */
public class BaiduMap {

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);

        boolean onMapPoiClick(MapPoi poi);
    }

    private final MapView mView;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final UiSettings mUiSettings = new UiSettings();
    final List<Overlay> mOverlays = new ArrayList<Overlay>();
    MapStatus mStatus = new MapStatus(new LatLng(39.915, 116.404), 12f);
    private float mMaxZoom = 21f;
    private float mMinZoom = 3f;
    boolean mMyLocationEnabled;
    MyLocationData mLocationData;
    private MyLocationConfiguration mLocationConfiguration =
            new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, null);
    private OnMapStatusChangeListener mStatusListener;
    private OnMarkerClickListener mMarkerListener;
    private OnMapClickListener mMapClickListener;

    BaiduMap(MapView view) {
        mView = view;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public MapStatus getMapStatus() {
        return mStatus;
    }

    public void setMapStatus(MapStatusUpdate update) {
        moveTo(update.mStatus);
    }

    /** The placeholder map does not animate: the status changes at once, as setMapStatus does. */
    public void animateMapStatus(MapStatusUpdate update) {
        moveTo(update.mStatus);
    }

    public void setMaxAndMinZoomLevel(float max, float min) {
        mMaxZoom = max;
        mMinZoom = min;
        mStatus = new MapStatus(mStatus.target, clampZoom(mStatus.zoom));
        mView.refresh();
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        mStatusListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mMarkerListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mMapClickListener = listener;
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.createOverlay(this);
        mOverlays.add(overlay);
        mView.refresh();
        return overlay;
    }

    void removeOverlay(Overlay overlay) {
        mOverlays.remove(overlay);
        mView.refresh();
    }

    public void clear() {
        mOverlays.clear();
        mView.refresh();
    }

    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
        mView.refresh();
    }

    public void setMyLocationData(MyLocationData data) {
        mLocationData = data;
        mView.refresh();
    }

    public MyLocationData getLocationData() {
        return mLocationData;
    }

    public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
        mLocationConfiguration = configuration;
    }

    public MyLocationConfiguration getLocationConfigeration() {
        return mLocationConfiguration;
    }

    void onMarkerClicked(Marker marker) {
        if (mMarkerListener != null) {
            mMarkerListener.onMarkerClick(marker);
        }
    }

    void onMapClicked() {
        if (mMapClickListener != null) {
            mMapClickListener.onMapClick(mStatus.target);
        }
    }

    private float clampZoom(float zoom) {
        return Math.max(mMinZoom, Math.min(mMaxZoom, zoom));
    }

    private void moveTo(MapStatus wanted) {
        LatLng target = wanted.target != null ? wanted.target : mStatus.target;
        float zoom = Float.isNaN(wanted.zoom) ? mStatus.zoom : clampZoom(wanted.zoom);
        if (target.latitude == mStatus.target.latitude && target.longitude == mStatus.target.longitude
                && zoom == mStatus.zoom) {
            return;
        }
        final MapStatus status = new MapStatus(target, zoom);
        mStatus = status;
        mView.refresh();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                OnMapStatusChangeListener listener = mStatusListener;
                if (listener != null) {
                    listener.onMapStatusChangeStart(status);
                    listener.onMapStatusChange(status);
                    listener.onMapStatusChangeFinish(status);
                }
            }
        });
    }
}
