/*
 * Holds the open and hot city lists and a name-keyed index of them for lookups such as
 * LocationData's. updateOpenCity sends an OpenCityApi request. On success the response is
 * installed in memory and copied to OpenCityDatabase on a background thread; on status -3050 the
 * lists are reloaded from that database instead. The version from the last successful response is
 * kept in settings. Until setOpenCities has run, getCity finds nothing.
 */
package com.quavozo.app.extdata;

import android.content.SharedPreferences;

import com.quavozo.app.MainData;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.OpenCityApi;
import com.quavozo.app.extdata.database.OpenCityDatabase;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import support.vx.app.ext.ExternalSupportData;
import support.vx.lang.Available;
import support.vx.lang.WeakObject;
import support.vx.thread.ThreadPoolFactory;
import support.vx.util.EmptyUtil;

public class OpenCityData extends ExternalSupportData implements Available {

    private static final String FILE_NAME = "openCity.json";
    private static final String OPEN_CITY_VERSION ="open_city_version";
    private MainData mData;
    private OpenCities mOpenCities;
    /**
     * Saved and restored under OPEN_CITY_VERSION; it is 0 until an update succeeds.
     */
    private int mOpenCityVersion;
    /**
     * Name-to-city index filled by setOpenCities; entries are only added or replaced, never
     * removed.
     */
    private Map<String, City> mCityMap = new HashMap<String, City>();

    public OpenCityData() {
        mData = (MainData) MainData.getInstance();
    }


    @Override
    public void onCreate() {

    }

    @Override
    public void onRestoreSettings(SharedPreferences settings) {
        super.onRestoreSettings(settings);
        mOpenCityVersion= settings.getInt(OPEN_CITY_VERSION, 0);
    }

    @Override
    public void onSaveSettings(SharedPreferences.Editor settingsEditor) {
        super.onSaveSettings(settingsEditor);
        settingsEditor.putInt(OPEN_CITY_VERSION, mOpenCityVersion);
    }

    public void setOpenCityVersion(int v) {
        mOpenCityVersion = v;
        notifySettingsChanged();
    }

    public int getOpenCityVersion() {
        return mOpenCityVersion;
    }

    /**
     * Indexes hot cities first and then open cities, so an open city with the same name replaces
     * the hot entry. The map is not cleared first, so names from earlier lists stay findable.
     * openCities must be non-null, but either list may be null.
     */
    public void setOpenCities(OpenCities openCities) {
        mOpenCities = openCities;
        List<City> hotCity = mOpenCities.hotCity;
        if (hotCity != null) {
            for (City city : hotCity) {
                mCityMap.put(city.name, city);
            }
        }
        List<City> openCityList = mOpenCities.openCity;
        if (openCityList != null) {
            for (City city : openCityList) {
                mCityMap.put(city.name, city);
            }
        }
    }

    /**
     * Reports true unconditionally; this object is passed to OpenCityApi as its Available.
     */
    @Override
    public boolean isAvailable() {
        return true;
    }

    /**
     * Does an exact, case-sensitive match on City.name; a null or unknown name gives null.
     */
    public City getCity(String cityName) {
        if (cityName == null) {
            return null;
        } else {
            return mCityMap.get(cityName);
        }
    }

    public OpenCities getOpenCities() {
        return mOpenCities;
    }

    /**
     * Searches only the hot city list and returns p of the first city whose id equals cityId, or
     * null when none matches. setOpenCities must already have run with a non-null hotCity list.
     */
    public String getPositionByCityId(String cityId) {
        String p = null;
        List<City> hotCity = mOpenCities.hotCity;
        for (City city : hotCity) {
            if (city.id.equals(cityId)) {
                p = city.p;
                return p;
            }
        }
        return p;
    }

    /**
     * Sends version 0 together with FILE_NAME; the response is handled by OpenCityUICallback.
     */
    public void updateOpenCity() {
        OpenCityApi api = new OpenCityApi(this);
        api.setVersion(0);
        api.setFileName(FILE_NAME);
        api.execute(new OpenCityUICallback(this));
    }

    private static class OpenCityUICallback extends ApiRequestSocketUiCallback.UiCallback<OpenCities> {

        /**
         * Weak reference to the owning data object, so a pending request does not keep it
         * reachable.
         */
        private WeakReference<OpenCityData> ref;

        public OpenCityUICallback(OpenCityData activity) {
            setFlagShow(4);
            ref = WeakObject.create(activity);
        }

        @Override
        protected void onShowEnd(ApiResponse<OpenCities> result, Exception exception, SocketApiResponse.SARespFrom from) {

            if (exception == null && result != null) {
                if (result.getStatusCode() == 0) {
                    if (result.getEntity() != null) {
                        if (result.getEntity().result != null) {
                            OpenCities openCity = result.getEntity().result;
                            ref.get().saveUpdate(openCity);
                        }
                    }

                } else if (result.getStatusCode() == -3050) {
                    ref.get().updateFromDB();
                }
            }
        }
    }

    /**
     * Reads both lists on a background thread and installs them only if at least one is non-empty,
     * so an empty database leaves the current data in place.
     */
    private void updateFromDB() {
        ThreadPoolFactory.postBackgroundRunnable(new Runnable() {
            @Override
            public void run() {
                final List<City> onenCities = mData.getAppDatabaseData().getOpenCityDatabse().getOpenCities();
                final List<City> hotCities = mData.getAppDatabaseData().getOpenCityDatabse().getHotCities();
                if (!EmptyUtil.isEmpty(hotCities) || !EmptyUtil.isEmpty(onenCities)) {
                    OpenCities openCities = new OpenCities();
                    openCities.hotCity = hotCities;
                    openCities.openCity = onenCities;
                    setOpenCities(openCities);
                }
            }
        });

    }

    /**
     * Stores the version at once on the calling thread. Then, on a background thread, it installs
     * the lists in memory and replaces the database contents: every stored open and hot city is
     * deleted before the new lists are saved.
     */
    private void saveUpdate(OpenCities openCities) {
        final List<City> hotCities = openCities.hotCity;
        final List<City> openCites = openCities.openCity;

        mData.getOpenCityData().setOpenCityVersion(openCities.v);

        final OpenCityDatabase database = mData.getAppDatabaseData().getOpenCityDatabse();
        ThreadPoolFactory.postBackgroundRunnable(new Runnable() {
            @Override
            public void run() {
                OpenCities openCities = new OpenCities();
                openCities.hotCity = hotCities;
                openCities.openCity = openCites;
                setOpenCities(openCities);
                database.delAllOpenCities();
                database.delAllHotCities();
                database.saveOpenCities(openCites);
                database.saveHotCities(hotCities);

            }
        });
    }

    /**
     * Response payload: the two city lists, the special cities and the data version v that
     * saveUpdate stores.
     */
    public static class OpenCities {

        public List<City> hotCity;
        public List<City> openCity;
        public List<SpecialCity> specialCity;
        public int v;

        @Override
        public String toString() {
            return "OpenCities [hotCity=" + hotCity + ", openCity=" + openCity
                    + ", v=" + v + "]";
        }

    }

    public class SpecialCity {
        public String name;

        @Override
        public String toString() {
            return "SpecialCity [name=" + name + "]";
        }
    }

    public static class OpenCity {

        public List<City> city;
        public String sz;
        public String position;
        public int lev;

        @Override
        public String toString() {
            return "OpenCity [city=" + city + ", sz=" + sz + ", position="
                    + position + ", lev=" + lev + "]";
        }

    }

    /**
     * One city entry; name is its key in mCityMap, and p is what getPositionByCityId returns.
     */
    public static class City implements Serializable {
        private static final long serialVersionUID = 1L;
        public String id;
        public String name;
        public String py;
        public String sz;
        public String p;
        public int lev;
        public String t;

        @Override
        public String toString() {
            return "City [id=" + id + ", name=" + name + ", py=" + py + ", sz="
                    + sz + ", p=" + p + ", lev=" + lev + "]";
        }

    }
}
