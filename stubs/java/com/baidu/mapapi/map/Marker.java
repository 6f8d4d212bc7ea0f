package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu map SDK's marker: not the vendor's code; written from this app's callers.
 * MapView shows it at its position; clicking it calls the map's OnMarkerClickListener.
 */
public final class Marker extends Overlay {

    private final LatLng mPosition;
    final BitmapDescriptor mIcon;

    Marker(BaiduMap map, LatLng position, BitmapDescriptor icon) {
        super(map);
        mPosition = position;
        mIcon = icon;
    }

    public LatLng getPosition() {
        return mPosition;
    }
}
