/*
 * Requests one page of the user's rent payment plans as command 9306 and decodes the reply as an
 * ApiResponse.Entity of Page of LandlordEntity. The setters store the paging values as strings,
 * buildContent copies them with the user id into a new map, and parseResponse needs a nested
 * TypeToken to rebuild both generic levels.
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

/**
 * 支付房租计划列表：一页用户的支付计划（每条带房东收款信息）。start 从1开始，rows 为返回条数。
 */
public class RichPayPlanListApi extends ApiRequestSocketUiCallback<Page<LandlordEntity>> {
    private String userId;
    /**
     * start and rows are strings and are sent as given, with no number check or default here; an
     * unset value goes out as null, not as 1 or 0.
     */
    private String start;
    private String rows;

    public RichPayPlanListApi(Available available) {
        // The command number and the Available go to the superclass, which sends the content built
        // below.
        super(9306, available);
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
    public ApiResponse<Page<LandlordEntity>> newApiResponse() {
        return new ApiResponse<Page<LandlordEntity>>();
    }

    @Override
    public ApiResponse.Entity<Page<LandlordEntity>> parseResponse(String responseData) throws Exception {
        Gson gson = new Gson();
        // The TypeToken captures both Page and LandlordEntity, so Gson builds the list items as
        // LandlordEntity objects rather than maps.
        Type type = new TypeToken<ApiResponse.Entity<Page<LandlordEntity>>>() {
        }.getType();
        // The parsed entity is returned as is; a malformed reply makes fromJson throw before this
        // point.
        ApiResponse.Entity<Page<LandlordEntity>> entity = gson.fromJson(responseData, type);
        return entity;
    }

    @Override
    public SocketApiResponse<ApiResponse<Page<LandlordEntity>>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<Page<LandlordEntity>>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> query = new HashMap<String, Object>();
        query.put("userId", getUserId());
        // The paging values keep their string form in the map, so "1" is sent as text, not as a
        // number.
        query.put("start", getStart());
        query.put("rows", getRows());
        return query;
    }
}
