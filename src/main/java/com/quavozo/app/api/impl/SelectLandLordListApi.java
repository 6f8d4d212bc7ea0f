/*
 * Builds a paged socket request for LandlordEntity records, sending userId, start and rows, and
 * decodes the reply into a Page of LandlordEntity inside ApiResponse.Entity. The three values are
 * plain strings passed through unchanged, so any numeric checking is up to whoever sets them.
 * buildContent reads them through the getters, so they must be assigned before it runs.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.LandlordEntity;
import com.quavozo.app.api.impl.entity.Page;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

public class SelectLandLordListApi extends ApiRequestSocketUiCallback<Page<LandlordEntity>> {
    /**
     * 用户id
     */
    public String userId;
    /**
     * 起始
     */
    public String start;
    /**
     * 每页多少行
     */
    public String rows;

    public SelectLandLordListApi(Available available) {
        super(4003, available);
    }


    public String getUserId() {
        return userId;
    }

    public String getStart() {
        return start;
    }

    public String getRows() {
        return rows;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public void setRows(String rows) {
        this.rows = rows;
    }

    @Override
    public ApiResponse<Page<LandlordEntity>> newApiResponse() {
        return new ApiResponse<Page<LandlordEntity>>();
    }

    @Override
    public ApiResponse.Entity<Page<LandlordEntity>> parseResponse(String content) throws Exception {
        Gson gson = new Gson();
        // The TypeToken keeps both generic layers, so Gson resolves LandlordEntity wherever Page
        // uses its type parameter instead of producing generic maps.
        Type type = new TypeToken<ApiResponse.Entity<Page<LandlordEntity>>>() {
        }.getType();
        return gson.fromJson(content, type);
    }

    @Override
    public SocketApiResponse<ApiResponse<Page<LandlordEntity>>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<Page<LandlordEntity>>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        // Each key is put even when its value is null, because HashMap allows null values.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("start", getStart());
        params.put("rows", getRows());
        params.put("userId", getUserId());
        return params;
    }
}
