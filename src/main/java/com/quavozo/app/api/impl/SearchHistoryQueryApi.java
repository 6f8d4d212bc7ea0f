/*
 * Loads the SearchKeyHistory entries saved for the currently selected city and returns them as a
 * list. onExecute sends progress at 50 of 100, queries by city id, sends 100 of 100, and then
 * sends a final response carrying the list. The request takes no input fields.
 */
package com.quavozo.app.api.impl;

import com.quavozo.app.MainData;
import com.quavozo.app.api.ApiRequestLocalUiCallback;
import com.quavozo.app.api.ApiResponseLocal;
import com.quavozo.app.extdata.database.SearchKeyHistory;

import java.util.List;

import support.vx.lang.Available;
import support.vx.lang.ProgressInfo;

public class SearchHistoryQueryApi extends ApiRequestLocalUiCallback< List< SearchKeyHistory.SearchKey >> {
    /**
     * Taken at construction; the city id is read from it at execute time.
     */
    private MainData mainData = (MainData) MainData.getInstance();
    public SearchHistoryQueryApi( Available available ) {
        super(available);
    }

    @Override
    protected void onExecute() throws Exception {
        MainData data = ( MainData ) MainData.getInstance();
        SearchKeyHistory db = data.getAppDatabaseData().getSearchKeyHistory();
        ApiResponseLocal< List<SearchKeyHistory.SearchKey> > response = newApiResponseLocal();
        onResponse( response, new ProgressInfo( 100L, 50L ), null, false );
        // The query runs between the two progress events, so time spent reading shows as a pause
        // at 50%.
        List< SearchKeyHistory.SearchKey > houses = db.queryByCityId( mainData.getCitySelectedId() );
        response = newApiResponseLocal();
        onResponse( response, new ProgressInfo( 100L, 100L ), null, false );
        response = newApiResponseLocal();
        // The list goes out exactly as queryByCityId returned it, with no null or empty check
        // here.
        response.setEntity( houses );
        onResponse( response, null, null, true );
    }

    @Override
    protected ApiResponseLocal< List< SearchKeyHistory.SearchKey > > newApiResponseLocal() {
        return new ApiResponseLocal< List< SearchKeyHistory.SearchKey >>();
    }
}
