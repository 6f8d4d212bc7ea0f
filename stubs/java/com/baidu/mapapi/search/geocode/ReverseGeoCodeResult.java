package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

/**
 * Stand-in for the Baidu search SDK's point-to-address result: not the vendor's code; written from
 * this app's callers. Carries the point that was asked about.
 */
public class ReverseGeoCodeResult extends SearchResult {

    private final LatLng mLocation;

    ReverseGeoCodeResult(LatLng location) {
        mLocation = location;
    }

    public LatLng getLocation() {
        return mLocation;
    }
}
