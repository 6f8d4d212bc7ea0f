/*
 * Sends a user id and a demand id and decodes the reply into a SimpleOrderNoResult. It takes the
 * same user and demand ids as DeliveryServiceApi but has no end date, and it passes a different
 * number to the superclass constructor. The setters must run before buildContent copies the values
 * into the request map.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.SimpleOrderNoResult;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

//下掉挂单
public class ExitRentalServiceApi extends ApiRequestSocketUiCallback<SimpleOrderNoResult> {

    private String userId;
    private String demandId;

    public ExitRentalServiceApi(Available available){
        super(3085,available);
    }

    public String getUserId() {
        return userId;
    }

    public String getDemandId() {
        return demandId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setDemandId(String demandId) {
        this.demandId = demandId;
    }

    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> map = new HashMap<String, Object>();
        // Both keys are always present; a field that was never set is stored as null.
        map.put("userId", getUserId());
        map.put("demandId", getDemandId());
        return map;
    }

    @Override
    public SocketApiResponse<ApiResponse<SimpleOrderNoResult>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<SimpleOrderNoResult>>();
    }

    @Override
    public ApiResponse<SimpleOrderNoResult> newApiResponse() {
        return new ApiResponse<SimpleOrderNoResult>();
    }

    @Override
    public ApiResponse.Entity<SimpleOrderNoResult> parseResponse(String content) throws Exception {
        // The Gson instance is local, so parseResponse keeps no state between replies.
        Gson gson = new Gson();
        Type type = new TypeToken<ApiResponse.Entity<SimpleOrderNoResult>>() {
        }.getType();
        return gson.fromJson(content, type);
    }
}
