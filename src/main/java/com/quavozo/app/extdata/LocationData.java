/*
 * Turns a one-off location reading into the name of an open city and remembers the last match in
 * settings. loadCurrentCity asks BaiduMapData for a reading. OnceBDLocationListenerImpl then runs
 * findCity on mHandlerBackground, matching the reported city against OpenCityData, and posts the
 * result to mHandlerUi for the caller's CityCallback. A successful match is kept in mLastCity and
 * written out in onSaveSettings.
 */
package com.quavozo.app.extdata;

import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.quavozo.app.MainData;

import support.vx.app.ext.ExternalSupportData;
import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.Objects;
import support.vx.lang.WeakHandler;
import support.vx.lang.WeakObject;
import support.vx.util.ClassUtil;

public class LocationData extends ExternalSupportData {

    private MainData mData;
    private Handler mHandlerUi;
    private Handler mHandlerBackground;

    private String mLastCity;

    private static final String KEY_LAST_CITY = "external_key_location_last_city";

    /**
     * With a null default, getLastCity returns null until a city has been matched and saved.
     */
    private static final String DEFAULT_CITY = null;

    public LocationData() {
        mData = (MainData) MainData.getInstance();
        mHandlerUi = WeakHandler.create(true, this, null);
        mHandlerBackground = WeakHandler.create(false, this, null);
    }

    @Override
    public void onRestoreSettings(SharedPreferences settings) {
        super.onRestoreSettings(settings);
        mLastCity = settings.getString(KEY_LAST_CITY, DEFAULT_CITY);
    }

    @Override
    public void onSaveSettings(SharedPreferences.Editor settingsEditor) {
        super.onSaveSettings(settingsEditor);
        settingsEditor.putString(KEY_LAST_CITY, mLastCity);
    }

    @Override
    public void onCreate() {

    }

    /**
     * available goes to BaiduMapData, which withholds the reading, and therefore this callback,
     * once it reports false.
     */
    public void loadCurrentCity(CityCallback callback, Available available) {
        mData.getBaiduMapData().loadBDLocation(new OnceBDLocationListenerImpl(this, callback), available);
    }

    private static class OnceBDLocationListenerImpl implements BaiduMapData.OnceBDLocationListener {

        private final LocationData mLocationData;
        private final CityCallback mCallback;

        /**
         * The callback may be wrapped weakly by create. If its target is collected before the
         * lookup ends, the city is dropped.
         */
        public OnceBDLocationListenerImpl(LocationData locationData, CityCallback callback) {
            mLocationData = locationData;
            mCallback = create(callback);
            if (mCallback == callback) {
                ClassUtil.needStaticMemberObject(callback);
            }
        }

        /**
         * The lookup runs on mHandlerBackground and only its result is posted to mHandlerUi, so
         * the callback never runs on the lookup's handler.
         */
        @Override
        public void onReceiveLocation(final BDLocation location) {
            mLocationData.mHandlerBackground.post(new Runnable() {
                @Override
                public void run() {
                    final String city = mLocationData.findCity(location);
                    mLocationData.mHandlerUi.post(new Runnable() {
                        @Override
                        public void run() {
                            mCallback.onCityCallback(city);
                        }
                    });
                }
            });
        }
    }

    private static CityCallback create(CityCallback callback) {
        return Objects.isWeakInThread(callback) ? new WeakCityCallback(callback) : callback;
    }

    /**
     * Holds the callback through a weak reference and skips the call once get() returns null.
     */
    private static class WeakCityCallback implements CityCallback {

        private WeakObject<CityCallback> mCallback;

        public WeakCityCallback(CityCallback callback) {
            mCallback = WeakObject.create(callback);
        }

        @Override
        public void onCityCallback(String city) {
            if (mCallback != null) {
                CityCallback callback = mCallback.get();
                if (callback != null) {
                    callback.onCityCallback(city);
                }
            }
        }
    }

    /**
     * Returns the matched open city's name, or null for a null location, an empty city, no match
     * or a thrown exception. The reported name is tried first. If that misses and the name ends in
     * 市, the last character is dropped and it is tried again; for example, a three-character name
     * is retried with its first two. Only a non-empty match updates mLastCity, so a failed lookup
     * keeps the previous city.
     */
    private String findCity(BDLocation location) {
        String city = null;
        if (location == null) {
        } else {
            try {
                String locationCity = location.getCity();
                if (!TextUtils.isEmpty(locationCity)) {
                    OpenCityData.City item = mData.getOpenCityData().getCity(locationCity);
                    if (item != null) {
                        city = item.name;
                    } else {
                        if (locationCity.endsWith("市")) {
                            String lc = locationCity.substring(0, locationCity.length() - 1);
                            Logx.d("查找定位城市, %s->%s", locationCity, lc);
                            item = mData.getOpenCityData().getCity(lc);
                            if (item != null) {
                                city = item.name;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (TextUtils.isEmpty(city)) {
                city = null;
            } else {
                setLastCity(city);
            }
        }
        return city;
    }

    /**
     * Updates the field and calls notifySettingsChanged. The value is written under KEY_LAST_CITY
     * in onSaveSettings.
     */
    private void setLastCity(String city) {
        mLastCity = city;
        notifySettingsChanged();
    }

    public String getLastCity() {
        return mLastCity;
    }

    public interface CityCallback {
        public void onCityCallback(String city);
    }
}
