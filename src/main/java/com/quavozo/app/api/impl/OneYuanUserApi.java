/*
 * Lists a user's entries page by page and decodes the reply into a Page of OneYuanInfo. The first
 * constructor uses command 4032, and the second takes any ID. Setters fill the user ID, start and
 * rows as Strings, and buildContent copies all three into a new map each time it runs.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.OneYuanInfo;
import com.quavozo.app.api.impl.entity.Page;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

/**
 * 用户中心一元夺宝列表
 */
public class OneYuanUserApi extends ApiRequestSocketUiCallback<Page<OneYuanInfo>> {

    private String userId;    // 用户id

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * The paging values are kept as Strings, so they go into the map as text rather than as
     * numbers.
     */
    private String start;    // 请求开始行
    private String rows;    // 请求行数

    public OneYuanUserApi(Available available) {
        super(4032, available);
    }

    public OneYuanUserApi(Available available, int commandId) {

        // Sends the same request fields and uses the same decoding, under a command ID the caller
        // chooses.
        super(commandId, available);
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
    public ApiResponse<Page<OneYuanInfo>> newApiResponse() {
        return new ApiResponse<Page<OneYuanInfo>>();
    }


    @Override
    public ApiResponse.Entity<Page<OneYuanInfo>> parseResponse(String response) throws Exception {
        Gson gson = new Gson();
        // The TypeToken captures Page<OneYuanInfo> inside Entity so Gson builds each item as
        // OneYuanInfo.
        Type type = new TypeToken<ApiResponse.Entity<Page<OneYuanInfo>>>() {
        }.getType();
        return gson.fromJson(response, type);
    }

    @Override
    public SocketApiResponse<ApiResponse<Page<OneYuanInfo>>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<Page<OneYuanInfo>>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        // Unset fields enter the map as null values; no key is skipped.
        HashMap<String, Object> map = new HashMap<>();
        map.put("rows", getRows());
        map.put("start", getStart());
        map.put("userId", getUserId());
        return map;
    }
}
