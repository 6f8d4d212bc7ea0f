/*
 * Describes one paged list request whose reply Gson decodes into an ApiResponse.Entity wrapping a
 * Page of OneMoneyTheSun items. A caller picks a command ID through one of three constructors. It
 * then fills start, rows, periodId and userId through the setters or the public fields, and
 * buildContent later copies those four String values into a fresh map. The two new* factory
 * methods give the base class empty response holders typed to the same Page payload, and
 * parseResponse turns the raw reply text into the entity.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.OneMoneyTheSun;
import com.quavozo.app.api.impl.entity.Page;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

public class OneMoneyTheSunListApi extends ApiRequestSocketUiCallback<Page<OneMoneyTheSun>> {

    public String userId;	//用户id
    public String periodId;    //期次Id
    public String start; // 请求开始行
    public String rows; // 请求行数

    public OneMoneyTheSunListApi(Available available) {
        super(3108, available);
    }

    /**
     * Passes command ID 3160 rather than the 3108 of the one-argument constructor.
     */
    public OneMoneyTheSunListApi(Available available,boolean isNewTheSun) {
        super(3160, available);
    }

    public OneMoneyTheSunListApi(Available available,int commandID) {
        super(commandID, available);
    }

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

    @Override
    public ApiResponse<Page<OneMoneyTheSun>> newApiResponse() {
        return new ApiResponse<Page<OneMoneyTheSun>>();
    }

    @Override
    public ApiResponse.Entity<Page<OneMoneyTheSun>> parseResponse(String response) throws Exception {
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the full generic type
        // Entity<Page<OneMoneyTheSun>> at runtime, which a plain class literal would lose to
        // erasure, so Gson can build the nested items as OneMoneyTheSun objects.
        Type type = new TypeToken<ApiResponse.Entity<Page<OneMoneyTheSun>>>() {
        }.getType();
        // Malformed JSON makes Gson throw, and that passes out through the throws clause; a null
        // reply string yields null.
        return gson.fromJson(response, type);
    }


    @Override
    public SocketApiResponse<ApiResponse<Page<OneMoneyTheSun>>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<Page<OneMoneyTheSun>>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        // Each call builds a new map from the current getter values. Any field never set goes in
        // as a null value under its key, since HashMap accepts nulls, and start and rows stay
        // Strings rather than numbers.
        HashMap<String, Object> map = new HashMap<>();
        map.put("start", getStart());
        map.put("rows", getRows());
        map.put("periodId", getPeriodId());
        map.put("userId", getUserId());
        return map;
    }
}
