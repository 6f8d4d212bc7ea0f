/*
 * Fetches a Page of OneGetRecords for one period under the fixed command number 3162, with String
 * paging values. The caller sets periodId, start and rows. buildContent puts all three into a new
 * map, and parseResponse uses Gson with the nested generic type. Unlike OneGetRecordsApi, which
 * takes int paging and skips a zero period, this class sends periodId even when it is null.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.OneGetRecords;
import com.quavozo.app.api.impl.entity.Page;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

public class OneMoneyRentHouseJoinListApi extends ApiRequestSocketUiCallback<Page<OneGetRecords>> {


    private String periodId;
    /**
     * rows and start are text, for example setRows("10") and setStart("1").
     */
    private String rows;
    private String start;

    public OneMoneyRentHouseJoinListApi(Available avaliable) {
        super(3162, avaliable);
    }


    public String getPeriodId() {
        return periodId;
    }

    public void setPeriodId(String periodId) {
        this.periodId = periodId;
    }


    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getRows() {
        return rows;
    }

    public void setRows(String rows) {
        this.rows = rows;
    }

    @Override
    public ApiResponse<Page<OneGetRecords>> newApiResponse() {
        return new ApiResponse<Page<OneGetRecords>>();
    }

    @Override
    public ApiResponse.Entity<Page<OneGetRecords>> parseResponse(String content) throws Exception {
        Gson gson = new Gson();
        // The TypeToken preserves Page<OneGetRecords> so Gson builds typed record items.
        Type type = new TypeToken<ApiResponse.Entity<Page<OneGetRecords>>>() {
        }.getType();
        return gson.fromJson(content, type);
    }

    @Override
    public SocketApiResponse<ApiResponse<Page<OneGetRecords>>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<Page<OneGetRecords>>>();
    }


    @Override
    protected Map<String, Object> buildContent() {
        // HashMap keeps no order, so key order carries no meaning. Each key maps to the current
        // field value or to null.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("periodId", getPeriodId());
        map.put("start", getStart());
        map.put("rows", getRows());
        return map;
    }

}
