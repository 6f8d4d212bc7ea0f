/*
 * Saves a business name into the local SearchKeyHistory table under the currently selected city.
 * It works the same way as the fight-rent add request, only against the history table. onExecute
 * inserts or updates the row, reports progress at 50 of 100, fails if the insert returned -1,
 * calls resetSize(10), reports 100 of 100, and ends with a final SimpleResult of "true".
 */
package com.quavozo.app.api.impl;

import com.quavozo.app.MainData;
import com.quavozo.app.api.ApiRequestLocalUiCallback;
import com.quavozo.app.api.ApiResponseLocal;
import com.quavozo.app.api.impl.entity.SimpleResult;
import com.quavozo.app.extdata.database.SearchKeyHistory;

import support.vx.lang.Available;
import support.vx.lang.ProgressInfo;

public class SearchHistoryAddApi extends ApiRequestLocalUiCallback<SimpleResult> {

    private String businessName;
    /**
     * Obtained at construction; its selected city id is read when onExecute runs.
     */
    private MainData mainData = ( MainData ) MainData.getInstance();

    public SearchHistoryAddApi( Available available ) {
        super(available);
    }

    public String getBusinessName() {
        return businessName;
    }

    public void setBusinessName( String name ) {
        this.businessName = name;
    }

    @Override
    protected void onExecute() throws Exception {
        MainData data = ( MainData ) MainData.getInstance();
        SearchKeyHistory db = data.getAppDatabaseData().getSearchKeyHistory();
        // The city id is part of the key, so the history for each city is kept separately.
        long id = db.insertOrUpdate( getBusinessName(), mainData.getCitySelectedId() );
        ApiResponseLocal< SimpleResult > response = newApiResponseLocal();
        onResponse( response, new ProgressInfo( 100L, 50L ), null, false );
        // Reached after the 50% event, so a failure follows a progress report. IllegalAccessError
        // is an Error and is not caught by handlers for Exception alone.
        if ( id == -1 ) {
            throw new IllegalAccessError( "id -1 , for " + getBusinessName() );
        }
        // Runs only once the insert has succeeded.
        db.resetSize(10);
        response = newApiResponseLocal();
        onResponse( response, new ProgressInfo( 100L, 100L ), null, false );
        response = newApiResponseLocal();
        SimpleResult simpleResult = new SimpleResult();
        simpleResult.result = "true";
        response.setEntity( simpleResult );
        // The true flag marks the final response, the only one with an entity.
        onResponse(response, null, null, true);
    }

    @Override
    protected ApiResponseLocal< SimpleResult > newApiResponseLocal() {
        return new ApiResponseLocal< SimpleResult >();
    }

}
