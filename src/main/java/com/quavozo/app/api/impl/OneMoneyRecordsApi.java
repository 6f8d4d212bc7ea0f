/*
 * Requests records for an optional period and parses the reply as a plain List of OneGetRecords
 * rather than a Page. Its default command number 3107 is also the default of OneGetRecordsApi. The
 * differences are that no paging values are sent and that the response type is a list.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.OneGetRecords;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import support.vx.lang.Available;

public class OneMoneyRecordsApi extends ApiRequestSocketUiCallback<List<OneGetRecords>> {

    /**
     * Zero means no period, and buildContent then returns an empty map.
     */
    public int periodId;

    public int getPeriodId() {
        return periodId;
    }

    public void setPeriodId(int periodId) {
        this.periodId = periodId;
    }

    public OneMoneyRecordsApi(Available avaliable) {
        super(3107, avaliable);

    }

    /**
     * Same parameters and list parsing under a caller-chosen command.
     */
    public OneMoneyRecordsApi(Available avaliable, int commandId) {
        super(commandId, avaliable);

    }

    @Override
    public ApiResponse<List<OneGetRecords>> newApiResponse() {
        return new ApiResponse<List<OneGetRecords>>();
    }

    @Override
    public ApiResponse.Entity<List<OneGetRecords>> parseResponse(String content) throws Exception {
        Gson gson = new Gson();
        // The TypeToken carries List<OneGetRecords>, so Gson builds a record object for each
        // element.
        Type type = new TypeToken<ApiResponse.Entity<List<OneGetRecords>>>() {
        }.getType();
        return gson.fromJson(content, type);
    }

    @Override
    public SocketApiResponse<ApiResponse<List<OneGetRecords>>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<List<OneGetRecords>>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> params = new HashMap<String, Object>();
        // Example: periodId 0 gives {}, and periodId 7 gives {periodId=7}.
        if (getPeriodId() != 0) {
            params.put("periodId", getPeriodId());
        }
        return params;
    }


}
