package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's location listener: not the vendor's code; written from
 * this app's callers. LocationClient calls it on the looper that started the client.
 */
public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}
