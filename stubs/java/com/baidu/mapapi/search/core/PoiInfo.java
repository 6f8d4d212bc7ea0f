package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu search SDK's point of interest: not the vendor's code; written from this
 * app's callers (uid) and PoiOverlay (location, where its marker goes).
 */
public class PoiInfo {

    public String uid;
    public LatLng location;
}
