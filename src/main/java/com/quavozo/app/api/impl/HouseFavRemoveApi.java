/*
 * Removes a house from a user's local favourites and reports whether the removal took effect.
 * onExecute deletes by user id and houseId in the FavHouseDatabase held by the MainData singleton,
 * sends two progress-only responses, checks isFav again, and ends with a SimpleResult.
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

public class HouseFavRemoveApi extends ApiRequestLocalUiCallback<SimpleResult> {

	private String mUserId;
    /**
     * Only its houseId is read, twice; a null house throws before anything is removed.
     */
    private House mHouse;

    public HouseFavRemoveApi(Available available) {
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
        db.remove(getUserId(), getHouse().houseId);
        ProgressInfo pi;
        pi = new ProgressInfo(100, 50);
        onResponse(newApiResponseLocal(), pi, null, false);
        boolean fav = db.isFav(getUserId(), getHouse().houseId);
        pi = new ProgressInfo(100, 100);
        onResponse(newApiResponseLocal(), pi, null, false);
        ApiResponseLocal<SimpleResult> resp = newApiResponseLocal();
        SimpleResult sr = new SimpleResult();
        // The test is the reverse of HouseFavAddApi: "true" means success, that is, isFav returned
        // false after the remove, while a house that is still found yields "false".
        if (!fav) {
        	sr.result = "true";
        }else{
        	sr.result = "false";
        }
        resp.setEntity(sr);
        onResponse(resp, null, null, true);
    }

    @Override
    protected ApiResponseLocal<SimpleResult> newApiResponseLocal() {
        return new ApiResponseLocal<SimpleResult>();
    }

}
