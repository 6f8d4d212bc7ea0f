/*
 * Serves subway lines per city id and stations per line id from config/subway.json, parsed once
 * with Gson in onCreate, and keeps a data version in SharedPreferences. updateSubwayData sends the
 * stored version through SubwayApi; when the reply carries non-empty lines and stations, a
 * background task stores the new version and replaces the line and station tables in the app
 * databases. getCityLines and getStations keep reading the asset data, since the server copy goes
 * only to the databases.
 */
package com.quavozo.app.extdata;

import android.content.SharedPreferences;

import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.MainData;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.SubwayApi;
import com.quavozo.app.extdata.database.SubwayLineDatabase;
import com.quavozo.app.extdata.database.SubwayStationDatabase;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import support.vx.app.ext.ExternalSupportData;
import support.vx.lang.Available;
import support.vx.thread.ThreadPoolFactory;
import support.vx.util.AssetsUtil;
import support.vx.util.EmptyUtil;

public class SubwayData extends ExternalSupportData implements Available {

    private static final String SUBWAY_VERSION = "subway_version";

    private static final String FILE_NAME = "subway.json";

    private static final String ASSETS_PATH = "config/subway.json";
    /*
        l : {
			"110100" : [{
				"i" : 1,
				"n" : "1号线",
			},{
				"i" : 2,
				"n" : "2号线",
			}],
			"310100" : [{
				"i" : 3,
				"n" : "1号线",
			},{
				"i" : 4,
				"n" : "2号线",
			}],
        },
	 */
	/*
		"s" : {
			"1" : [{
				"i" : 1001,
				"n" : "西直门",
				"p" : "120.233,234.232",
			},{
				"i" : 2002,
				"n" : "复外大街",
				"p" : "120.233,234.232",
			}],
			"2" : [{
				"i" : 2003,
				"n" : "西直门2",
				"p" : "120.233,234.232",
			},{
				"i" : 2006,
				"n" : "西直门3",
				"p" : "120.233,234.232",
			}],
			"3" : [{
		}]
		},
	 */
    private Subway mSubway;

    /**
     * Set from the asset's v in onCreate and from preferences in onRestoreSettings; whichever of
     * the two runs later decides the value sent to the server.
     */
    private int mSubwayVersion;

    @Override
    public void onCreate() {
        try {
            String json = AssetsUtil.readAllAsString(ASSETS_PATH, this, null);
            Gson gson = new Gson();
            Type type = new TypeToken<Subway>() {
            }.getType();
            mSubway = gson.fromJson(json, type);
            // setSubwayVersion also calls notifySettingsChanged, so the asset version is marked
            // for saving.
            setSubwayVersion(mSubway.v);
            System.out.println("SubwayData:" + mSubway);
        } catch (Exception e) {
            e.printStackTrace();
            // Reached when reading or parsing fails; the version is then left untouched.
            mSubway = new Subway();
        }
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    public List<SubwayInfo> getCityLines(String cityId) {
        return EmptyUtil.isEmpty(cityId) ? null : getData(cityId, mSubway.l);
    }

    public List<SubwayInfo> getStations(String lineId) {
        return EmptyUtil.isEmpty(lineId) ? null : getData(lineId, mSubway.s);
    }

    public void updateSubwayData(MainData data) {
        // run is called directly, so the request is built and executed on the caller's thread; the
        // reply arrives in onShowEnd.
        new RequestSubwayInfoTask(mSubwayVersion, data).run();
    }

    private List<SubwayInfo> getData(String key, Map<String, List<SubwayInfo>> map) {
        return map.get(key);
    }

    @Override
    public void onRestoreSettings(SharedPreferences settings) {
        super.onRestoreSettings(settings);
        // 0 when the key was never saved.
        mSubwayVersion = settings.getInt(SUBWAY_VERSION, 0);
    }

    @Override
    public void onSaveSettings(SharedPreferences.Editor settingsEditor) {
        super.onSaveSettings(settingsEditor);
        settingsEditor.putInt(SUBWAY_VERSION, mSubwayVersion);
    }

    public void setSubwayVersion(int mSubwayVersion) {
        this.mSubwayVersion = mSubwayVersion;
        this.notifySettingsChanged();
    }

    private void updateSubway(MainData mData, Subway subway) {

        setSubwayVersion(subway.v);

        SubwayLineDatabase subwayLineDatabase = mData.getAppDatabaseData().getSubwayLineDatabase();
        SubwayStationDatabase subwayStationDatabase = mData.getAppDatabaseData().getSubwayStationDatabase();

        // Each table is cleared before saving, so it ends up holding only the server's set.
        subwayLineDatabase.delAllSubway();
        subwayLineDatabase.saveSubwayLineList(subway.l);

        subwayStationDatabase.delAllSubway();
        subwayStationDatabase.saveSubwayStationList(subway.s);

    }

    private static class RequestSubwayInfoTask extends ApiRequestSocketUiCallback.UiCallback<Subway> implements Runnable, Available {

        private int mSubwayVersion;
        private MainData mMainData;

        private final Object mLock = new Object();
        /**
         * Both fields point to the same object, so isAvailable always returns true.
         */
        private final Object mGlobalLock = mLock;

        public void run() {

            SubwayApi api = new SubwayApi(this);
            api.setVersion(mSubwayVersion);
            api.setFileName(FILE_NAME);
            api.execute(this);

        }

        public RequestSubwayInfoTask(int subVersion, MainData mainData) {
            this.mSubwayVersion = subVersion;
            this.mMainData = mainData;

            this.setFlagShow(4);
        }

        @Override
        public boolean isAvailable() {
            return mGlobalLock == mLock;
        }

        @Override
        protected void onShowEnd(ApiResponse<Subway> result, Exception exception, SocketApiResponse.SARespFrom from) {
            // The tables change only when there is no exception, the status is 0 (a status of
            // -3050 is skipped outright), the entity has a result, and its l and s maps are
            // non-empty.
            if (exception == null && result != null && result.getStatusCode() != -3050) {
                if (result.getStatusCode() == 0 && result.getEntity() != null && result.getEntity().result != null) {
                    final Subway subway = result.getEntity().result;
                    if (!EmptyUtil.isEmpty(subway) && !EmptyUtil.isEmpty(subway.l) && !EmptyUtil.isEmpty(subway.s)) {
                        // The database rewrite runs on the background pool instead of inside this
                        // callback; it reaches updateSubway through mMainData because this nested
                        // class is static.
                        ThreadPoolFactory.postBackgroundRunnable(new Runnable() {
                            public void run() {
                                mMainData.getSubwayData().updateSubway(mMainData, subway);
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Shape of both the asset JSON and the server result: l maps city id to lines, s maps line id
     * to stations, and v is the data version.
     */
    public class Subway {
        public Map<String, List<SubwayInfo>> l;
        public Map<String, List<SubwayInfo>> s;
        public int v;

        @Override
        public String toString() {
            return "Subway [l=" + l + ", s=" + s + "]";
        }

    }

    public static class SubwayInfo {
        public int i;
        public String n;
        public String p;

        @Override
        public String toString() {
            return "SubwayInfo [i=" + i + ", n=" + n + ", p=]";
        }

        /**
         * Splits p at commas: the first part becomes the first LatLng argument and the second the
         * second, extra parts ignored. "12.5,34.25" gives LatLng(12.5, 34.25); an empty p or one
         * without a comma gives (0, 0), and a non-numeric part throws NumberFormatException.
         */
        public LatLng getLocation() {
            LatLng lng = new LatLng(0.0, 0.0);
            if (!EmptyUtil.isEmpty(p) && p.indexOf(",") != -1) {
                String[] sm = p.split(",");
                lng = new LatLng(Double.parseDouble(sm[0]), Double.parseDouble(sm[1]));
            }
            return lng;
        }
    }

}
