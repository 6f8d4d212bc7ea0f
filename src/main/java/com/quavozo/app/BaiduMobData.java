package com.quavozo.app;

import com.baidu.mapapi.SDKInitializer;

/**
 * The app's MainData as MainApplication registers it: sets up the Baidu map SDK with the
 * application context before any screen inflates a map.
 */
public class BaiduMobData extends MainData {

    public BaiduMobData() {
    }

    @Override
    protected void onInitPrepareHook() {
        // The parent's preparation runs before the map SDK is initialized; keep this order.
        super.onInitPrepareHook();
        SDKInitializer.initialize(getContext());
    }
}
