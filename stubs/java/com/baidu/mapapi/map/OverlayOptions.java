package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's overlay description: not the vendor's code; written from this
 * app's callers. BaiduMap.addOverlay turns it into the overlay it describes.
 */
public abstract class OverlayOptions {

    abstract Overlay createOverlay(BaiduMap map);
}
