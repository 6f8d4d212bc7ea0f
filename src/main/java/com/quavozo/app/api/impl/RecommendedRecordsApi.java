/*
 * Builds a request with code 3038 that sends a demand ID, user ID, start and row count, and reads
 * the JSON reply into a list of House entries. Callers set the four values first, because
 * buildContent reads the fields as they are when it runs. parseResponse turns the reply text into
 * the typed entity with Gson.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.House;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import support.vx.lang.Available;

/**
 * 推荐房源接口 3038
 */
public class RecommendedRecordsApi extends ApiRequestSocketUiCallback<List<House>> {

    // 需求ID
    private String demandId;

    // 用户ID
    private String userId;

    // 页码（从1开始）与每页条数
    private int start;
    private int rows;

    /**
     * Request code 3038 and the Available go to the superclass unchanged.
     */
    public RecommendedRecordsApi(Available available) {
        super(3038, available);
    }

    public String getDemandId() {
        return demandId;
    }

    public void setDemandId(String demandId) {
        this.demandId = demandId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public void setRows(int rows) {
        this.rows = rows;
    }

    @Override
    public ApiResponse<List<House>> newApiResponse() {
        return new ApiResponse<>();
    }

    /** 解析后端返回结果
     * @param responseContent 后端返回结果
     */
    @Override
    public ApiResponse.Entity<List<House>> parseResponse(final String responseContent) throws Exception {
        final Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the full generic type, so Gson builds House
        // elements rather than generic maps.
        final Type type = new TypeToken<ApiResponse.Entity<List<House>>>() {
        }.getType();
        return gson.fromJson(responseContent, type);
    }

    @Override
    public SocketApiResponse<ApiResponse<List<House>>> newSocketApiResponse() {
        return new SocketApiResponse<>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        // Values left unset go in as null for the IDs and 0 for start and rows.
        Map<String, Object> map = new HashMap<>();
        map.put("demandId", getDemandId());
        map.put("userId", getUserId());
        map.put("start", start);
        map.put("rows", rows);
        return map;
    }
}
