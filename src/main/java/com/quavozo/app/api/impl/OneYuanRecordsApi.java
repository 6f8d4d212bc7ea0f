/*
 * Pages through purchase records, optionally for one period, and decodes the reply into a Page of
 * OneGetRecords. A constructor picks command 4031 or a caller-given ID. Setters fill the page
 * number, page size and period, and buildContent assembles them under the "start" and "rows" keys
 * held in the constants declared after it.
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

/**
 * 一元夺宝购买记录
 */

public class OneYuanRecordsApi extends ApiRequestSocketUiCallback<Page<OneGetRecords>> {


    /**
     * The value 0 is treated as "no period" and keeps the key out of the content map.
     */
    public int periodId;


    public int getPeriodId() {
        return periodId;
    }

    public void setPeriodId(int periodId) {
        this.periodId = periodId;
    }

    public OneYuanRecordsApi(Available available) {
        super(4031, available);
    }

    public OneYuanRecordsApi(Available available, int commandId) {

        // Lets a caller reuse these request fields and the Page<OneGetRecords> decoding under
        // another command ID.
        super(commandId, available);
    }

    @Override
    public ApiResponse<Page<OneGetRecords>> newApiResponse() {
        return new ApiResponse<Page<OneGetRecords>>();
    }

    @Override
    public ApiResponse.Entity<Page<OneGetRecords>> parseResponse(String response) throws Exception {
        Gson gson = new Gson();
        // The TypeToken keeps Page<OneGetRecords> inside Entity at runtime so each item is decoded
        // as OneGetRecords.
        Type type = new TypeToken<ApiResponse.Entity<Page<OneGetRecords>>>() {
        }.getType();
        return gson.fromJson(response, type);
    }


    @Override
    public SocketApiResponse<ApiResponse<Page<OneGetRecords>>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<Page<OneGetRecords>>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> getParams = new HashMap<String, Object>();
        // Both page values are boxed Integers and are 0 when their setters were never called.
        getParams.put(PAGE_SIZE, mPageSize);
        getParams.put(PAGE_NUM, mPageNum);
        // Example: setPeriodId(25) adds "periodId" = 25 as an Integer, while the default 0 omits
        // the key.
        if (getPeriodId() != 0) {
            getParams.put("periodId", getPeriodId());
        }
        return getParams;
    }

    private int mPageNum;
    private int mPageSize;
    private static final String PAGE_NUM = "start";
    private static final String PAGE_SIZE = "rows";

    public void setPageSize(int pageSize) {
        this.mPageSize = pageSize;
    }

    public void setPageNum(int mPageNum) {
        this.mPageNum = mPageNum;
    }
}
