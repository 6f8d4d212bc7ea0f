/*
 * Looks up the number detail for one period and user under command 4037 and decodes the reply into
 * a OneYuanNumberEntity. Callers set periodId and userId, through the setters or the public fields
 * directly, before buildContent reads them through the getters.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.OneYuanNumberEntity;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

/**
 * 一元夺宝商品编号详情
 */

public class OneYuanNumberDetailApi extends ApiRequestSocketUiCallback<OneYuanNumberEntity> {

    /**
     * These fields are public as well as exposed through getters and setters, so a write through
     * either path reaches the content map.
     */
    public String userId;
    public String periodId;

    public String getUserId() {
        return userId;
    }

    public String getPeriodId() {
        return periodId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setPeriodId(String periodId) {
        this.periodId = periodId;
    }

    public OneYuanNumberDetailApi(Available available) {
        super(4037, available);
    }

    @Override
    public ApiResponse<OneYuanNumberEntity> newApiResponse() {
        return new ApiResponse<OneYuanNumberEntity>();
    }

    @Override
    public ApiResponse.Entity<OneYuanNumberEntity> parseResponse(String response) throws Exception {
        Gson gson = new Gson();
        // The TypeToken keeps Entity<OneYuanNumberEntity> intact at runtime so Gson can type the
        // payload.
        Type type = new TypeToken<ApiResponse.Entity<OneYuanNumberEntity>>() {
        }.getType();
        return gson.fromJson(response, type);
    }

    @Override
    public SocketApiResponse<ApiResponse<OneYuanNumberEntity>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<OneYuanNumberEntity>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        // Both values are Strings; an unset one becomes a null entry under its key rather than a
        // missing key.
        HashMap<String,Object> map = new HashMap<>();
        map.put("periodId",getPeriodId());
        map.put("userId",getUserId());
        return map;
    }
}
