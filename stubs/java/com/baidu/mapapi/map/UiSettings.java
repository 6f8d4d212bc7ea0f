package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's gesture settings: not the vendor's code; written from this
 * app's callers. The placeholder map has no gestures to turn on or off.
 */
public class UiSettings {

    UiSettings() {
    }

    public void setOverlookingGesturesEnabled(boolean enabled) {
    }
}
