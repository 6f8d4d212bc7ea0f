/*
 * Answers whether a house is in a user's local favourites by reading the FavHouseDatabase held by
 * the MainData singleton; nothing is written. onExecute sends two progress-only responses around
 * the isFav lookup, then a final response whose SimpleResult holds "true" or "false".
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

//房源是否收藏接口
public class HouseFavApi extends ApiRequestLocalUiCallback<SimpleResult> {
	
	private String mUserId;
    /**
     * Only its houseId is used, and the house must be non-null when onExecute runs.
     */
    private House mHouse;

    public HouseFavApi(Available available) {
        super(available);
    }

    public String getUserId() {
        return mUserId;
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }

    public House getHouse() {
        return mHouse;
    }

    public void setHouse(House house) {
    	mHouse = house;
    }

    @Override
    protected void onExecute() throws Exception {
        MainData md = (MainData) MainData.getInstance();
        FavHouseDatabase db = md.getAppDatabaseData().getFavHouseDatabase();
        ProgressInfo pi;
        pi = new ProgressInfo(100, 50);
        // The first progress response goes out before the lookup and the second goes out after it,
        // each a new empty ApiResponseLocal with no entity.
        onResponse(newApiResponseLocal(), pi, null, false);
        boolean fav = db.isFav(getUserId(), getHouse().houseId);
        pi = new ProgressInfo(100, 100);
        onResponse(newApiResponseLocal(), pi, null, false);
        ApiResponseLocal<SimpleResult> resp = newApiResponseLocal();
        SimpleResult sr = new SimpleResult();
        // The flag reaches callers as the string "true" or "false", not as a boolean.
        if (fav) {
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
