/*
 * Paged socket request under command 9303 that sends a user id with start and rows and reads back
 * a Page of RentMoneyListInfo. Setters fill the three fields, and buildContent copies them into a
 * new map. parseResponse decodes the JSON reply with Gson into ApiResponse.Entity, and the
 * factories create empty holders typed with the same Page.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.Page;
import com.quavozo.app.api.impl.entity.RentMoneyListInfo;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

/**
 * 我的租房理财：一页用户的投资（Page 同时带 putMoney、income 合计）。start 从1开始，rows 为返回条数。
 */
public class UserRentMoneyListApi extends ApiRequestSocketUiCallback<Page<RentMoneyListInfo>> {
    private String userId;
    /**
     * Page position and size are strings passed through unchecked, so the caller formats them; for
     * example, start "1" and rows "10" ask for the first ten records.
     */
    private String start;
    private String rows;

    public UserRentMoneyListApi(Available available) {
        super(9303, available);
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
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
    public ApiResponse<Page<RentMoneyListInfo>> newApiResponse() {
        return new ApiResponse<Page<RentMoneyListInfo>>();
    }

    @Override
    public ApiResponse.Entity<Page<RentMoneyListInfo>> parseResponse(String responseData) throws Exception {
        Gson gson = new Gson();
        // The TypeToken keeps both type levels, Page and RentMoneyListInfo, so Gson builds typed
        // elements inside the page instead of generic maps.
        Type type = new TypeToken<ApiResponse.Entity<Page<RentMoneyListInfo>>>() {
        }.getType();
        ApiResponse.Entity<Page<RentMoneyListInfo>> entity = gson.fromJson(responseData, type);
        return entity;
    }

    @Override
    public SocketApiResponse<ApiResponse<Page<RentMoneyListInfo>>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<Page<RentMoneyListInfo>>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> query = new HashMap<String, Object>();
        // All three keys are always put, with null values for any field the caller never set.
        query.put("userId", getUserId());
        query.put("start", getStart());
        query.put("rows", getRows());
        return query;
    }
}
