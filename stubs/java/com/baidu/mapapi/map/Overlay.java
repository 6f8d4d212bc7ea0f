package com.baidu.mapapi.map;

import android.os.Bundle;

/**
 * Stand-in for the Baidu map SDK's overlay: not the vendor's code; written from this app's
 * callers. Something BaiduMap shows, with the extra data the app attaches to it.
 */
public abstract class Overlay {

    final BaiduMap mMap;
    private Bundle mExtraInfo;

    Overlay(BaiduMap map) {
        mMap = map;
    }

    public void setExtraInfo(Bundle extraInfo) {
        mExtraInfo = extraInfo;
    }

    public Bundle getExtraInfo() {
        return mExtraInfo;
    }

    public void remove() {
        mMap.removeOverlay(this);
    }
}
