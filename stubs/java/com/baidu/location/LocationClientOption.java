package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's client options: not the vendor's code; written from this
 * app's callers. Only "need address" changes what LocationClient reports (city and address are
 * filled only when it is set); mode, coordinate type, GPS, scan span and process options are
 * accepted and have no effect on a location read from a setting.
 */
public class LocationClientOption {

    public enum LocationMode {
        Hight_Accuracy
    }

    boolean mIsNeedAddress;

    public void setLocationMode(LocationMode mode) {
    }

    public void setCoorType(String coorType) {
    }

    public void setScanSpan(int scanSpanMillis) {
    }

    public void setOpenGps(boolean openGps) {
    }

    public void setIgnoreKillProcess(boolean ignoreKillProcess) {
    }

    public void SetIgnoreCacheException(boolean ignoreCacheException) {
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        mIsNeedAddress = isNeedAddress;
    }
}
