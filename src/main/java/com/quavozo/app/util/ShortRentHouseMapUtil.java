package com.quavozo.app.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.quavozo.app.R;
import com.quavozo.app.api.impl.entity.ShortRentHouse;

import java.util.List;

/**
 * The map mode of the short-rent house list: one marker per house of the page shown, the map
 * centred on the first house with a position. Passes the activity's resume, pause and destroy on
 * to the map view.
 */
public class ShortRentHouseMapUtil {
    private final MapView mMapView;
    private final BaiduMap mBaiduMap;

    /**
     * @param houseMap the map container of the screen: a MapView or a layout holding one
     * @param context  the screen
     * @param title    label of the search shown; the short-rent list passes ""
     */
    public ShortRentHouseMapUtil(View houseMap, Context context, String title) {
        // Null when the container holds no MapView; every method then does nothing.
        mMapView = findMapView(houseMap);
        mBaiduMap = mMapView == null ? null : mMapView.getMap();
    }

    /**
     * Depth-first search: the first MapView found wins.
     */
    private static MapView findMapView(View view) {
        if (view instanceof MapView) {
            return (MapView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                MapView found = findMapView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Replaces the markers with the houses of this list; houses without a position (0, 0) are
     * left out.
     */
    public void setmShortRentList(List<ShortRentHouse> list) {
        if (mBaiduMap == null) {
            return;
        }
        // Cleared before the null check, so a null list empties the map.
        mBaiduMap.clear();
        if (list == null) {
            return;
        }
        // One descriptor is shared by all markers of this list.
        BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.ic_sr_map_location);
        LatLng first = null;
        for (ShortRentHouse house : list) {
            // (0, 0) means no position. Such houses get no marker and never become the centre.
            if (house.lat == 0 && house.lng == 0) {
                continue;
            }
            LatLng point = new LatLng(house.lat, house.lng);
            if (first == null) {
                first = point;
            }
            mBaiduMap.addOverlay(new MarkerOptions().position(point).icon(icon));
        }
        // With no positioned house the markers are gone and the camera stays where it was.
        if (first != null) {
            MapStatus status = new MapStatus.Builder().target(first).zoom(14).build();
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(status));
        }
    }

    /**
     * The Baidu MapView has to receive the screen's lifecycle, so call these from the matching
     * activity methods.
     */
    public void onResume() {
        if (mMapView != null) {
            mMapView.onResume();
        }
    }

    public void onPause() {
        if (mMapView != null) {
            mMapView.onPause();
        }
    }

    public void onDestroy() {
        if (mMapView != null) {
            mMapView.onDestroy();
        }
    }
}
