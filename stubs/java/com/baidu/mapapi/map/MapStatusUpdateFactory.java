package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's status-change factory: not the vendor's code; written from this
 * app's callers.
 */
public final class MapStatusUpdateFactory {

    private MapStatusUpdateFactory() {
    }

    public static MapStatusUpdate newMapStatus(MapStatus status) {
        return new MapStatusUpdate(status);
    }
}
