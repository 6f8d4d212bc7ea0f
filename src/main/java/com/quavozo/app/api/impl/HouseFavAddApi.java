/*
 * Adds a house to a user's local favourites and reports whether it is stored afterwards, with no
 * network call. onExecute writes through the FavHouseDatabase held by the MainData singleton,
 * sends two progress-only responses, reads the entry back with isFav, and finishes with a
 * SimpleResult.
 */
package com.quavozo.app.api.impl;

import com.quavozo.app.MainData;
import com.quavozo.app.api.ApiRequestLocalUiCallback;
import com.quavozo.app.api.ApiResponseLocal;
import com.quavozo.app.api.impl.entity.House;
import com.quavozo.app.api.impl.entity.SimpleResult;
import com.quavozo.app.extdata.database.FavHouseDatabase;

import support.vx.lang.Available;
import support.vx.lang.ProgressInfo;

public class HouseFavAddApi extends ApiRequestLocalUiCallback<SimpleResult> {

	private String mUserId;
    /**
     * Must be set before execution, because onExecute reads its houseId and throws
     * NullPointerException when it is null.
     */
    private House mHouse;

    public HouseFavAddApi(Available available) {
        super(available);
    }

    public String getUserId() {
        return mUserId;
    }

    public void setUserId(String userId) {
        this.mUserId = userId;
    }

    public House getHouse() {
        return mHouse;
    }

    public void setHouse(House house) {
        this.mHouse = house;
    }

    @Override
    protected void onExecute() throws Exception {
        MainData md = (MainData) MainData.getInstance();
        FavHouseDatabase db = md.getAppDatabaseData().getFavHouseDatabase();
        db.insertOrUpdate(getUserId(), getHouse());
        ProgressInfo pi;
        pi = new ProgressInfo(100, 50);
        onResponse(newApiResponseLocal(), pi, null, false);
        // The result comes from a fresh isFav read after the write, so "true" means the house is
        // found for this user afterwards.
        boolean fav = db.isFav(getUserId(), getHouse().houseId);
        pi = new ProgressInfo(100, 100);
        onResponse(newApiResponseLocal(), pi, null, false);
        ApiResponseLocal<SimpleResult> resp = newApiResponseLocal();
        SimpleResult sr = new SimpleResult();
        if (fav) {
        	sr.result = "true";
        }else{
        	sr.result = "false";
        }
        resp.setEntity(sr);
        // Only this last call carries an entity and passes true; the two earlier calls send empty
        // responses with ProgressInfo (100, 50) and then (100, 100).
        onResponse(resp, null, null, true);
    }

    @Override
    protected ApiResponseLocal<SimpleResult> newApiResponseLocal() {
        return new ApiResponseLocal<SimpleResult>();
    }
}
