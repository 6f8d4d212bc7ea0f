package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's "my location" layer settings: not the vendor's code; written
 * from this app's callers. BaiduMap keeps it and hands it back; the placeholder map draws no
 * direction arrow or custom marker.
 */
public class MyLocationConfiguration {

    public enum LocationMode {
        NORMAL, FOLLOWING
    }

    public final LocationMode locationMode;

    public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor customMarker) {
        locationMode = mode;
    }
}
