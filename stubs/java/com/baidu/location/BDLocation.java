package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's location result: not the vendor's code; written from this
 * app's callers. LocationClient fills it from the {@code quavozo.location} system property; a
 * failed result has the type {@link #TypeServerError} and no coordinates.
 */
public class BDLocation {

    public static final int TypeGpsLocation = 61;
    public static final int TypeNetWorkLocation = 161;
    /** Type of a failed location: no fix could be had. */
    static final int TypeServerError = 167;

    int mLocType = TypeServerError;
    double mLatitude;
    double mLongitude;
    String mCity;
    String mAddrStr;
    String mTime;

    BDLocation() {
    }

    public int getLocType() {
        return mLocType;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public String getCity() {
        return mCity;
    }

    public String getAddrStr() {
        return mAddrStr;
    }

    public String getTime() {
        return mTime;
    }

    /** The setting gives no city code. */
    public String getCityCode() {
        return null;
    }

    /** The setting gives an exact point: no error radius, no speed, direction or satellites. */
    public float getRadius() {
        return 0f;
    }

    public float getSpeed() {
        return 0f;
    }

    public float getDirection() {
        return 0f;
    }

    public int getSatelliteNumber() {
        return 0;
    }
}
