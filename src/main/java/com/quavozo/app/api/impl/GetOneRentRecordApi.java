/*
 * Fetches a page of records for one period as a PageList of OneRentRecordInfo. The caller sets the
 * period id plus the paging values, and buildContent packs them into the request map.
 * parseResponse decodes the reply with Gson; request code 3162 is fixed by the constructor.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.OneRentRecordInfo;
import com.quavozo.app.api.impl.entity.PageList;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

/**
 * 获取一元租房记录
 */

public class GetOneRentRecordApi extends ApiRequestSocketUiCallback<PageList<OneRentRecordInfo>> {

    /**
     * Identifies the period whose records are listed; it is null in the map if setPeriodId was not
     * called.
     */
    private String mPeriodId;

    /**
     * Sent under the key "start"; defaults to 0.
     */
    private int mPage;

    /**
     * Sent under the key "rows"; it defaults to 0, so an unset page size sends 0.
     */
    private int mPageSize;

    public GetOneRentRecordApi(Available target) {
        super(3162, target);
    }

    @Override
    public ApiResponse<PageList<OneRentRecordInfo>> newApiResponse() {
        return new ApiResponse<PageList<OneRentRecordInfo>>();
    }

    @Override
    public ApiResponse.Entity<PageList<OneRentRecordInfo>> parseResponse(String content) throws Exception {
        Gson gson = new Gson();
        Type type = new TypeToken<ApiResponse.Entity<PageList<OneRentRecordInfo>>>() {
        }.getType();
        return gson.fromJson(content, type);
    }

    @Override
    public SocketApiResponse<ApiResponse<PageList<OneRentRecordInfo>>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<PageList<OneRentRecordInfo>>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("periodId", mPeriodId);
        map.put("start", mPage);
        map.put("rows", mPageSize);
        return map;
    }

    public void setPeriodId(String mPeriodId) {
        this.mPeriodId = mPeriodId;
    }

    public void setPage(int mPage) {
        this.mPage = mPage;
    }

    public void setPageSize(int mPageSize) {
        this.mPageSize = mPageSize;
    }
}
