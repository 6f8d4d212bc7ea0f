/*
 * Requests the sub-kinds under one class id. setClassId stores the id, buildContent sends it as
 * the only map entry, and parseResponse reads the reply as an Entity holding a list of
 * RentKindNext. Request code 3136 is fixed in the constructor.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.RentKindNext;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import support.vx.lang.Available;

/**
 * 3136
 */
public class RentHouseKindApi extends ApiRequestSocketUiCallback<List<RentKindNext>> {
    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    private String classId;

    public RentHouseKindApi(Available available) {
        super(3136, available);
    }

    @Override
    public ApiResponse<List<RentKindNext>> newApiResponse() {
        return new ApiResponse<List<RentKindNext>>();
    }

    /**
     * 解析后端返回结果
     *
     * @param responseContent 后端返回结果
     */
    @Override
    public ApiResponse.Entity<List<RentKindNext>> parseResponse(String responseContent) throws Exception {
        Gson gson = new Gson();
        // The TypeToken captures List<RentKindNext>, so Gson fills the list with RentKindNext
        // objects; an empty JSON array yields an empty list.
        Type type = new TypeToken<ApiResponse.Entity<List<RentKindNext>>>() {
        }.getType();
        return gson.fromJson(responseContent, type);
    }

    @Override
    public SocketApiResponse<ApiResponse<List<RentKindNext>>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<List<RentKindNext>>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> map = new HashMap<>();
        map.put("classId", getClassId());
        return map;
    }
}
