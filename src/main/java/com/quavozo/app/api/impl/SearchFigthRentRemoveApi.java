/*
 * Deletes the local SearchKeyFigthRent entries for the currently selected city. onExecute runs the
 * delete, reports progress at 50 of 100, throws if the delete returns -1, reports 100 of 100, and
 * ends with a final SimpleResult of "true". No input fields are needed; the scope is always the
 * selected city.
 */
package com.quavozo.app.api.impl;

import com.quavozo.app.MainData;
import com.quavozo.app.api.ApiRequestLocalUiCallback;
import com.quavozo.app.api.ApiResponseLocal;
import com.quavozo.app.api.impl.entity.SimpleResult;
import com.quavozo.app.extdata.database.SearchKeyFigthRent;

import support.vx.lang.Available;
import support.vx.lang.ProgressInfo;

public class SearchFigthRentRemoveApi extends ApiRequestLocalUiCallback<SimpleResult> {
    private MainData mMainData = (MainData) MainData.getInstance();

    public SearchFigthRentRemoveApi(Available available) {
        super(available);
    }

    @Override
    protected void onExecute() throws Exception {
        MainData data = (MainData) MainData.getInstance();
        SearchKeyFigthRent db = data.getAppDatabaseData().getSearchKeyFigthRent();
        // The delete is keyed only by city id, so every entry stored for that city is targeted at
        // once.
        int id = db.delete(mMainData.getCitySelectedId());
        ApiResponseLocal<SimpleResult> response = newApiResponseLocal();
        onResponse(response, new ProgressInfo(100L, 50L), null, false);
        // This runs after the 50% event has been sent. The thrown IllegalAccessError is an Error,
        // so catch blocks for Exception alone do not catch it.
        if (id == -1) {
            throw new IllegalAccessError("id -1 ");
        }
        response = newApiResponseLocal();
        onResponse(response, new ProgressInfo(100L, 100L), null, false);
        response = newApiResponseLocal();
        SimpleResult simpleResult = new SimpleResult();
        simpleResult.result = "true";
        response.setEntity(simpleResult);
        // The final response is sent only when the delete did not return -1.
        onResponse(response, null, null, true);
    }

    @Override
    protected ApiResponseLocal<SimpleResult> newApiResponseLocal() {
        return new ApiResponseLocal<SimpleResult>();
    }
}
