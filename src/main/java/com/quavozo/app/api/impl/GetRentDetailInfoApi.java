/*
 * Retrieves the detail for one period as a OneRentInfo. The constructor fixes request code 4034,
 * and setPeriodId supplies the single parameter. parseResponse maps the reply JSON onto an
 * ApiResponse.Entity of OneRentInfo with Gson.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.OneRentInfo;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

/**
 * 获取一元租房的详情
 */

public class GetRentDetailInfoApi extends ApiRequestSocketUiCallback<OneRentInfo> {

    /**
     * Must be set before the request is built; otherwise "periodId" is sent with a null value.
     */
    private String mPeriodId;

    public GetRentDetailInfoApi(Available target) {
        super(4034, target);
    }

    @Override
    public ApiResponse<OneRentInfo> newApiResponse() {
        return new ApiResponse<OneRentInfo>();
    }

    @Override
    public ApiResponse.Entity<OneRentInfo> parseResponse(String content) throws Exception {
        Gson gson = new Gson();
        // The TypeToken keeps the generic argument at runtime, so Gson builds a OneRentInfo for
        // the entity payload.
        Type type = new TypeToken<ApiResponse.Entity<OneRentInfo>>() {
        }.getType();
        return gson.fromJson(content, type);
    }

    @Override
    public SocketApiResponse<ApiResponse<OneRentInfo>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<OneRentInfo>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("periodId", mPeriodId);
        return map;
    }

    public void setPeriodId(String mPeriodId) {
        this.mPeriodId = mPeriodId;
    }
}
