package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's status change: not the vendor's code; written from this app's
 * callers. Holds the status that BaiduMap moves to.
 */
public final class MapStatusUpdate {

    final MapStatus mStatus;

    MapStatusUpdate(MapStatus status) {
        mStatus = status;
    }
}
