/*
 * Loads every house a user has marked as a favourite from the local FavHouseDatabase and returns
 * the list as the final response entity. Two progress-only responses are sent, one before the
 * getAllFav query and one after it. The last onResponse call is the only one that carries an
 * entity and passes true.
 */
package com.quavozo.app.api.impl;

import com.quavozo.app.MainData;
import com.quavozo.app.api.ApiRequestLocalUiCallback;
import com.quavozo.app.api.ApiResponseLocal;
import com.quavozo.app.api.impl.entity.House;
import com.quavozo.app.extdata.database.FavHouseDatabase;

import java.util.List;

import support.vx.lang.Available;
import support.vx.lang.ProgressInfo;

//房源收藏列表查询接口
public class HouseFavListApi extends ApiRequestLocalUiCallback<List<House>> {
	
	private String mUserId;

    public HouseFavListApi(Available available) {
        super(available);
    }

    public String getUserId() {
        return mUserId;
    }

    public void setUserId(String userId) {
        this.mUserId = userId;
    }

    @Override
    protected void onExecute() throws Exception {
        MainData md = (MainData) MainData.getInstance();
        FavHouseDatabase db = md.getAppDatabaseData().getFavHouseDatabase();
        ProgressInfo pi;
        pi = new ProgressInfo(100, 50);
        onResponse(newApiResponseLocal(), pi, null, false);
        // The list is passed on as returned, with no sorting, copying or null check here, so an
        // empty or null result reaches the caller unchanged.
        List<House> houses = db.getAllFav(getUserId());
        pi = new ProgressInfo(100, 100);
        onResponse(newApiResponseLocal(), pi, null, false);
        ApiResponseLocal<List<House>> resp = newApiResponseLocal();
        resp.setEntity(houses);
        onResponse(resp, null, null, true);
    }

    @Override
    protected ApiResponseLocal<List<House>> newApiResponseLocal() {
        return new ApiResponseLocal<List<House>>();
    }
	

}
