/*
 * Pages through a user's one-money house records over the socket API and parses the JSON reply
 * into a Page of UserOneMoneyHouseInfo. Command 3165 is used by default. The second constructor
 * passes any other command id to the same request shape, so one class can serve several commands
 * that share rows, start and userId and reply with this page type.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.Page;
import com.quavozo.app.api.impl.entity.UserOneMoneyHouseInfo;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

public class UserOneMoneyHouseApi extends ApiRequestSocketUiCallback<Page<UserOneMoneyHouseInfo>> {
    private String rows;
    private String start;
    private String userId;

    public UserOneMoneyHouseApi(Available available) {
        super(3165, available);
    }

    /**
     * The id is handed to the superclass as given; nothing here checks that its reply matches the
     * Page type that parseResponse expects.
     */
    public UserOneMoneyHouseApi(Available available, int commandId) {
        super(commandId, available);
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getRows() {
        return rows;
    }

    public void setRows(String rows) {
        this.rows = rows;
    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    @Override
    public ApiResponse<Page<UserOneMoneyHouseInfo>> newApiResponse() {
        return new ApiResponse<>();
    }

    @Override
    public ApiResponse.Entity<Page<UserOneMoneyHouseInfo>> parseResponse(String content) throws Exception {
        Gson gson = new Gson();
        // The TypeToken keeps both generic levels, the Page and its element type, for Gson.
        Type type = new TypeToken<ApiResponse.Entity<Page<UserOneMoneyHouseInfo>>>() {}.getType();
        return gson.fromJson(content, type);
    }

    @Override
    public SocketApiResponse<ApiResponse<Page<UserOneMoneyHouseInfo>>> newSocketApiResponse() {
        return new SocketApiResponse<>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> map = new HashMap<>();
        // rows and start are strings sent as set, and null when never set.
        map.put("rows", getRows());
        map.put("start", getStart());
        map.put("userId", getUserId());
        return map;
    }
}
