package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.BrokerHouseEntry;
import com.quavozo.app.api.impl.entity.Page;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

/**
 * One page of the houses a user hired brokers for, of one kind (command 5023).
 */
public class BrokerUserHouseApi extends ApiRequestSocketUiCallback<Page<BrokerHouseEntry>> {

    private String userId;
    private String start;
    private String rows;
    private String type;

    public BrokerUserHouseApi(Available available) {
        super(5023, available);
    }

    public void setmUserId(String userId) {
        this.userId = userId;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public void setRows(String rows) {
        this.rows = rows;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public ApiResponse<Page<BrokerHouseEntry>> newApiResponse() {
        return new ApiResponse<Page<BrokerHouseEntry>>();
    }

    @Override
    public ApiResponse.Entity<Page<BrokerHouseEntry>> parseResponse(String content) throws Exception {
        Type type = new TypeToken<ApiResponse.Entity<Page<BrokerHouseEntry>>>() {
        }.getType();
        return new Gson().fromJson(content, type);
    }

    @Override
    public SocketApiResponse<ApiResponse<Page<BrokerHouseEntry>>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<Page<BrokerHouseEntry>>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", userId);
        params.put("start", start);
        params.put("rows", rows);
        params.put("type", type);
        return params;
    }
}
