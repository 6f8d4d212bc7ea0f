/*
 * Gets a single Baidu SDK location reading for a caller and delivers it once. loadBDLocation
 * builds a LocationListenerOnceImpl, which starts a LocationClient, listens for readings and posts
 * itself as a timeout task. Whichever comes first, a GPS or network reading or the timeout, closes
 * the client and passes the result through OnceBDLocationListenerImpl. That wrapper drops the
 * result when the supplied Available reports false, and create may put the caller's listener
 * behind a weak reference. A synchronized mClosed flag is the shared state that lets the first
 * finisher deliver and makes every later path return.
 */
package com.quavozo.app.extdata;

import android.os.Handler;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;

import support.vx.app.ext.ExternalSupportData;
import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.Objects;
import support.vx.lang.WeakHandler;
import support.vx.lang.WeakObject;
import support.vx.util.AvailableUtil;
import support.vx.util.ClassUtil;
import support.vx.util.ContextUtil;

public class BaiduMapData extends ExternalSupportData {

    @Override
    public void onCreate() {
        SDKInitializer.initialize(ContextUtil.getApplicationContext());
    }

    public void loadBDLocation(OnceBDLocationListener listener, Available available) {
        // The default timeout is 10000 ms. Each call builds its own client, timeout and closed
        // flag, so overlapping calls share no state.
        loadBDLocation(listener, 10000/*10s*/, available);
    }

    private void loadBDLocation(OnceBDLocationListener listener, long timeout, Available available) {
        LocationListenerOnceImpl locationOnce = new LocationListenerOnceImpl(listener, timeout, available);
        locationOnce.startWithAutoClose();
    }

    private static class LocationListenerOnceImpl implements Runnable, BDLocationListener {

        private String mClassName;

        private LocationClient mLocationClient;
        private Handler mHandlerUi;

        private long mTimeout;
        private BDLocation mAvailableLocation;
        private OnceBDLocationListenerImpl mOnceListener;
        private boolean mClosed;
        private final Available mAvailable;

        /**
         * Configures a fresh client: high-accuracy mode, bd09ll coordinates, a 1000 ms scan span
         * so readings keep arriving until the client is closed, and address details so getCity is
         * filled for LocationData.
         */
        public LocationListenerOnceImpl(OnceBDLocationListener listener, long timeout, Available available) {
            mClassName = getClass().getSimpleName();
            mHandlerUi = WeakHandler.create(true, this, null);

            mLocationClient = new LocationClient(ContextUtil.getApplicationContext());

            LocationClientOption option = new LocationClientOption();
            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            option.setCoorType("bd09ll");
            option.setScanSpan(1000);
            option.setIsNeedAddress(true);
            mLocationClient.setLocOption(option);

            // ClassUtil.needStaticMemberObject is applied to the caller's object only when
            // AvailableUtil.createAvailable hands back that same object rather than a replacement.
            mAvailable = AvailableUtil.createAvailable(available);
            if (mAvailable == available) {
                ClassUtil.needStaticMemberObject(available);
            }
            mOnceListener = new OnceBDLocationListenerImpl(listener, mAvailable);
            mTimeout = timeout;
        }

        /**
         * Registers this listener, starts the client, then schedules run() after mTimeout. The
         * delayed post happens even when starting throws, so one completion still occurs at the
         * timeout. If a reading finishes first, the post still fires, but run() returns on
         * mClosed.
         */
        public void startWithAutoClose() {
            try {
                mLocationClient.registerLocationListener(this);
                mLocationClient.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mHandlerUi.postDelayed(this, mTimeout);
        }

        /**
         * Unregisters and stops the client. It is called only from notifyReceiveLocation after
         * mClosed is set, so it runs at most once per instance.
         */
        private void close() {
            try {
                mLocationClient.unRegisterLocationListener(this);
                mLocationClient.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Timeout path. If no usable reading has arrived, it falls back to the client's last known
         * location and accepts it only if its type is GPS or network. Otherwise the listener
         * receives null.
         */
        @Override
        public void run() {
            synchronized (this) {
                if (mClosed) {
                    return;
                }
            }

            if (mAvailableLocation == null) {
                try {
                    BDLocation location = mLocationClient.getLastKnownLocation();
                    if (location != null
                            && (location.getLocType() == BDLocation.TypeGpsLocation
                            || location.getLocType() == BDLocation.TypeNetWorkLocation)) {
                        mAvailableLocation = location;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            notifyReceiveLocation();
        }

        /**
         * The check-and-set under the lock lets exactly one caller through. For example, a GPS
         * reading at 3 s closes the client and delivers, and the 10 s timeout later returns here
         * without a second delivery.
         */
        private void notifyReceiveLocation() {
            synchronized (this) {
                if (mClosed) {
                    return;
                }
                mClosed = true;
            }

            // The client is stopped before delivery, and the callback runs outside the lock so it
            // never holds this object's monitor.
            close();
            mOnceListener.onReceiveLocation(mAvailableLocation);
        }

        /**
         * Every incoming reading is logged first. A GPS or network reading is stored and
         * delivered. Any other type, or null, is ignored, and the client keeps scanning until a
         * usable reading or the timeout.
         */
        @Override
        public void onReceiveLocation(BDLocation location) {
            Logx.d(mClassName + " debug onReceiveLocation");
            new LogxBDLocationListener().onReceiveLocation(location);
            // When the caller's Available reports false, this finishes early and stops the client.
            // OnceBDLocationListenerImpl then withholds the delivery, and the later notify calls
            // in this method return on mClosed.
            if (!AvailableUtil.isAvailable(mAvailable)) {
                notifyReceiveLocation();
            }
            if (location != null) {
                if (location.getLocType() == BDLocation.TypeGpsLocation) {
                    mAvailableLocation = location;
                    notifyReceiveLocation();
                } else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
                    mAvailableLocation = location;
                    notifyReceiveLocation();
                }
            }
        }
    }

    /**
     * Forwards to a listener held through a weak reference. Once get() returns null, the result is
     * dropped without error.
     */
    private static class WeakOnceBDLocationListener implements OnceBDLocationListener {

        private WeakObject<OnceBDLocationListener> mListener;

        public WeakOnceBDLocationListener(OnceBDLocationListener listener) {
            mListener = WeakObject.create(listener);
        }

        @Override
        public void onReceiveLocation(BDLocation location) {
            if (mListener != null) {
                OnceBDLocationListener listener = mListener.get();
                if (listener != null) {
                    listener.onReceiveLocation(location);
                }
            }
        }
    }

    /**
     * This is the last gate before the caller: it forwards only while the Available given at
     * construction reports true. It stores the listener through create, which may wrap it weakly.
     */
    private static class OnceBDLocationListenerImpl implements Available, OnceBDLocationListener {

        private OnceBDLocationListener mListener;

        private final Available mAvailable;

        public OnceBDLocationListenerImpl(OnceBDLocationListener listener, Available available) {
            mListener = create(listener);
            if (mListener == listener) {
                ClassUtil.needStaticMemberObject(listener);
            }
            mAvailable = available;
        }

        @Override
        public boolean isAvailable() {
            return AvailableUtil.isAvailable(mAvailable);
        }

        @Override
        public void onReceiveLocation(BDLocation location) {
            if (isAvailable()) {
                if (mListener != null) {
                    mListener.onReceiveLocation(location);
                }
            }
        }
    }

    /**
     * Returns a WeakOnceBDLocationListener when Objects.isWeakInThread is true for the listener,
     * and otherwise the same object. The constructors detect which case applied by comparing
     * identity.
     */
    private static OnceBDLocationListener create(OnceBDLocationListener listener) {
        return Objects.isWeakInThread(listener) ? new WeakOnceBDLocationListener(listener) : listener;
    }

    /**
     * Receives one location, or null when the timeout passes without a usable GPS or network
     * reading.
     */
    public interface OnceBDLocationListener {
        public void onReceiveLocation(BDLocation location);
    }

    private static class LogxBDLocationListener implements OnceBDLocationListener {

        private String mClassName;

        public LogxBDLocationListener() {
            mClassName = getClass().getSimpleName();
        }

        @Override
        public void onReceiveLocation(final BDLocation location) {
            // The report text is built inside getDelayMessage, so the string work runs only when
            // that method is called. A null location logs "location not found".
            Logx.d(new Logx.DelayMessage() {
                @Override
                public String getDelayMessage() {
                    StringBuffer sb = new StringBuffer(256);
                    if (location == null) {
                        sb.append("location not found");
                    } else {
                        sb.append("time : ");
                        sb.append(location.getTime());
                        sb.append("\nloc type : ");
                        sb.append(location.getLocType());
                        sb.append("\nlatitude : ");
                        sb.append(location.getLatitude());
                        sb.append("\nlontitude : ");
                        sb.append(location.getLongitude());
                        sb.append("\nradius : ");
                        sb.append(location.getRadius());
                        if (location.getLocType() == BDLocation.TypeGpsLocation) {// GPS定位结果
                            sb.append("\ngps location");
                            sb.append("\nspeed : ");
                            sb.append(location.getSpeed());
                            sb.append("\nsatellite : ");
                            sb.append(location.getSatelliteNumber());
                            sb.append("\ndirection : ");
                            sb.append("\naddr : ");
                            sb.append(location.getAddrStr());
                            sb.append("\ncity : ");
                            sb.append(location.getCity());
                            sb.append("\ncity code : ");
                            sb.append(location.getCityCode());
                        } else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {// 网络定位结果
                            sb.append("\nnetwork location");
                            sb.append("\naddr : ");
                            sb.append(location.getAddrStr());
                            sb.append("\ncity : ");
                            sb.append(location.getCity());
                            sb.append("\ncity code : ");
                            sb.append(location.getCityCode());
                        } else {
                            sb.append("\nlocation not found");
                        }
                    }
                    return mClassName + " " + sb;
                }

            });
        }
    }
}
