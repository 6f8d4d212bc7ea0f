/*
 * Robolectric tests of the app's start-up and of two request paths. The first test checks that the
 * running application is MainApplication, that every MainData holder exists, that the area and
 * subway holders read asset data, and that the app database has its version and tables. The second
 * stores a favourite house through one local request and reads it back through another. The third
 * sends a CommonApi request under a chosen command and checks what the test server recorded. Each
 * test first waits through initialisedData, which pumps the main looper until SupportData reports
 * its start complete.
 */
package com.quavozo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestLocalUiCallback;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.ApiResponseLocal;
import com.quavozo.app.api.impl.HouseFavAddApi;
import com.quavozo.app.api.impl.HouseFavListApi;
import com.quavozo.app.api.impl.entity.House;
import com.quavozo.app.api.impl.entity.SimpleResult;
import com.quavozo.app.httpparams.CommonApi;
import com.quavozo.app.server.ServerStandIn;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import support.vx.app.SupportData;
import support.vx.lang.Available;

/**
 * The app's start (MainApplication and its MainData), a local request on the data it opens, and a
 * socket request built on CommonApi.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreTest {

    @Test
    public void applicationStartSetsUpMainDataHoldersAndDatabase() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MainApplication);
        // AppContext must hold this very Application object, not just another instance of the same
        // class.
        assertSame(app, AppContext.getInstance().mContext);

        MainData data = initialisedData();
        assertTrue(SupportData.getInstance() instanceof BaiduMobData);
        assertNotNull(data.getUserData());
        assertNotNull(data.getOpenCityData());
        assertNotNull(data.getLocationData());
        assertNotNull(data.getBaiduMapData());
        assertNotNull(data.getTmpMemoryData());
        assertNotNull(data.getUserMessageSettingData());
        // area and subway holders read the data shipped in assets
        assertFalse(data.getAreaData().getProvinces().isEmpty());
        assertEquals("1号线", data.getSubwayData().getCityLines("110100").get(0).n);
        assertEquals("东城区", data.getSearchAreaData().getDistrictByCityId("110100").get(0).n);

        // Opening through the SQLiteOpenHelper runs its create or upgrade step, so the version 6
        // and the two tables checked below are what that step left in the file.
        SQLiteDatabase db = data.getAppDatabaseData().getSQLiteOpenHelper().getReadableDatabase();
        assertTrue(db.getPath().endsWith("appdb"));
        assertEquals(6, db.getVersion());
        for (String table : new String[]{"fav_house", "db_subway_line"}) {
            // sqlite_master lists the tables in the file; moveToFirst returns false when no row
            // matches, which fails the assertion labelled with the table name.
            Cursor c = db.rawQuery("select name from sqlite_master where type='table' and name=?", new String[]{table});
            assertTrue(table, c.moveToFirst());
            c.close();
        }
    }

    @Test
    public void favouriteHouseGoesThroughLocalRequestsIntoTheList() {
        initialisedData();
        // nanoTime gives each run its own user id, so favourites stored earlier in the same
        // database cannot change the count of one asserted below.
        String userId = "core-" + System.nanoTime();
        House house = new House();
        house.houseId = "70001";

        HouseFavAddApi add = new HouseFavAddApi(new Always());
        add.setUserId(userId);
        add.setHouse(house);
        EndCallback<SimpleResult> added = new EndCallback<>();
        add.execute(added);
        // await keeps pumping the main looper until onShowEnd has stored the response, failing
        // after ten seconds.
        ApiResponseLocal<SimpleResult> addResult = added.await();
        assertEquals("true", addResult.getEntity().result);

        HouseFavListApi list = new HouseFavListApi(new Always());
        list.setUserId(userId);
        EndCallback<List<House>> listed = new EndCallback<>();
        list.execute(listed);
        List<House> houses = listed.await().getEntity();
        // Exactly one house shows that the list read back only this user's row, and that row
        // carries the id given to the add.
        assertEquals(1, houses.size());
        assertEquals("70001", houses.get(0).houseId);
    }

    @Test
    public void commonRequestGoesOutUnderTheCommandSetOnIt() throws Exception {
        ServerStandIn server = ServerStandIn.forTests();
        // reset clears requests recorded by earlier tests, so lastRequest below can only find the
        // one this test sends.
        server.reset();
        initialisedData();
        Map<String, Object> params = new HashMap<>();
        params.put("houseId", "101");
        CommonApi<Object> api = new AnyCommonApi();
        // setComand takes the Gson type to parse the answer into, the command number and the body
        // map; the server is then asked for a request under that same number.
        api.setComand(new TypeToken<ApiResponse.Entity<Object>>() {}.getType(), 3007, params);
        SocketEnd end = new SocketEnd();
        api.execute(end);
        // The socket callback is delivered on the main looper, so the loop pumps it in short steps
        // and fails after ten seconds instead of hanging.
        long deadline = System.currentTimeMillis() + 10000;
        while (!end.mEnded) {
            assertTrue("request timed out", System.currentTimeMillis() < deadline);
            idleBriefly();
        }
        ServerStandIn.Request sent = server.lastRequest(3007);
        assertNotNull("no request under 3007: " + server.getRequests(), sent);
        assertEquals("101", sent.json().get("houseId").getAsString());
    }

    /**
     * Shared wait for the asynchronous start: it polls isInitComplete while idling, fails after
     * ten seconds and returns the MainData singleton cast from MainData.getInstance.
     */
    private static MainData initialisedData() {
        long deadline = System.currentTimeMillis() + 10000;
        while (!SupportData.getInstance().isInitComplete()) {
            assertTrue("MainData init timed out", System.currentTimeMillis() < deadline);
            idleBriefly();
        }
        return (MainData) MainData.getInstance();
    }

    private static void idleBriefly() {
        // idleFor advances the paused main looper by 50 ms of fake time and runs whatever became
        // due; the real 5 ms sleep lets background threads post their results before the next
        // pass.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private static class AnyCommonApi extends CommonApi<Object> {
        AnyCommonApi() {
            super(new Always());
        }
    }

    private static class SocketEnd extends ApiRequestSocketUiCallback.UiCallback<Object> {
        /**
         * volatile, so the write in onShowEnd is seen by the polling loop whichever thread runs
         * it.
         */
        private volatile boolean mEnded;

        @Override
        protected void onShowEnd(ApiResponse<Object> result, Exception exception, SocketApiResponse.SARespFrom from) {
            mEnded = true;
        }
    }

    private static class Always implements Available {
        @Override
        public boolean isAvailable() {
            return true;
        }
    }

    private static class EndCallback<T> extends ApiRequestLocalUiCallback.UiCallback<T> {
        private volatile ApiResponseLocal<T> mEnd;

        @Override
        protected void onShowEnd(ApiResponseLocal<T> result, Exception exception) {
            // Any exception from the local request fails the test inside the callback itself.
            assertEquals(null, exception);
            mEnd = result;
        }

        ApiResponseLocal<T> await() {
            long deadline = System.currentTimeMillis() + 10000;
            // mEnd stays null until onShowEnd runs; a null result passed there would keep this
            // loop going until the timeout.
            while (mEnd == null) {
                assertTrue("local request timed out", System.currentTimeMillis() < deadline);
                idleBriefly();
            }
            return mEnd;
        }
    }
}
