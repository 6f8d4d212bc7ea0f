package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the Baidu location SDK's client: not the vendor's code; written from this app's
 * callers. There is no location service: each start() reports one location, read from the system
 * property {@code quavozo.location} in the form "lat,lng,city,address" (e.g.
 * "39.9087,116.3975,北京市,北京市东城区东长安街"), to the registered listeners, posted to the
 * looper of the thread that called start() (the main looper if it has none). Without the property
 * the report is a failed location (type TypeServerError, no coordinates, no city). City and
 * address are given only when the option asks for an address.
 */
public class LocationClient {

    static final String PROPERTY = "quavozo.location";

    private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
    private LocationClientOption mOption = new LocationClientOption();
    private Handler mHandler;
    private boolean mStarted;
    private BDLocation mLastLocation;

    private final Runnable mReport = new Runnable() {
        @Override
        public void run() {
            if (!mStarted) {
                return;
            }
            BDLocation location = locate();
            mLastLocation = location;
            // A copy, because listeners may unregister themselves while being told.
            for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
                listener.onReceiveLocation(location);
            }
        }
    };

    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) {
        mOption = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        mListeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        mListeners.remove(listener);
    }

    /** Starting a client that is already started reports nothing more. */
    public void start() {
        if (mStarted) {
            return;
        }
        mStarted = true;
        Looper looper = Looper.myLooper();
        mHandler = new Handler(looper != null ? looper : Looper.getMainLooper());
        mHandler.post(mReport);
    }

    public void stop() {
        mStarted = false;
        if (mHandler != null) {
            mHandler.removeCallbacks(mReport);
        }
    }

    /** The last location this client reported, or null before its first report. */
    public BDLocation getLastKnownLocation() {
        return mLastLocation;
    }

    private BDLocation locate() {
        BDLocation location = new BDLocation();
        location.mTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        String setting = System.getProperty(PROPERTY);
        if (setting != null && setting.trim().length() > 0) {
            String[] parts = setting.split(",", 4);
            // A value lacking two leading numbers throws here, on the looper that started the
            // client, rather than being reported as a failed location.
            location.mLatitude = Double.parseDouble(parts[0].trim());
            location.mLongitude = Double.parseDouble(parts[1].trim());
            location.mLocType = BDLocation.TypeNetWorkLocation;
            if (mOption.mIsNeedAddress) {
                location.mCity = parts.length > 2 ? parts[2].trim() : null;
                location.mAddrStr = parts.length > 3 ? parts[3].trim() : null;
            }
        }
        return location;
    }
}
