/*
 * Requests a Page of OneGetEquityInfo for a user and period under the fixed command number 3120.
 * The four public String fields can be set directly or through setters. buildContent reads them
 * through the getters into a new map each time. parseResponse turns the reply into the typed
 * entity with Gson.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.OneGetEquityInfo;
import com.quavozo.app.api.impl.entity.Page;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

public class OneMoneyNumberDetailApi extends ApiRequestSocketUiCallback<Page<OneGetEquityInfo>> {


    /**
     * These fields are public and also wrapped by accessors. The getters return the fields
     * directly, so a write made either way reaches the next content.
     */
    public String userId;
    public String periodId;
    /**
     * start and rows are Strings, so paging values go out as text, for example setRows("20").
     */
    public String start;
    public String rows;

    public String getUserId() {
        return userId;
    }

    public String getPeriodId() {
        return periodId;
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

    public void setPeriodId(String periodId) {
        this.periodId = periodId;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public void setRows(String rows) {
        this.rows = rows;
    }

    public OneMoneyNumberDetailApi(Available avaliable) {
        super(3120, avaliable);

    }

    @Override
    public ApiResponse<Page<OneGetEquityInfo>> newApiResponse() {
        return new ApiResponse<Page<OneGetEquityInfo>>();
    }

    @Override
    public ApiResponse.Entity<Page<OneGetEquityInfo>> parseResponse(String content) throws Exception {
        Gson gson = new Gson();
        // The TypeToken captures Page<OneGetEquityInfo> inside the entity, so the page items come
        // back typed.
        Type type = new TypeToken<ApiResponse.Entity<Page<OneGetEquityInfo>>>() {
        }.getType();
        return gson.fromJson(content, type);
    }

    @Override
    public SocketApiResponse<ApiResponse<Page<OneGetEquityInfo>>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<Page<OneGetEquityInfo>>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        // All four keys are always put, with null for any field left unset.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("start", getStart());
        map.put("rows", getRows());
        map.put("periodId", getPeriodId());
        map.put("userId", getUserId());
        return map;
    }

}
