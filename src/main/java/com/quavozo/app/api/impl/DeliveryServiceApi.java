/*
 * Sends a user id, a demand id and an end date, and decodes the reply into a SimpleOrderNoResult.
 * All three values are strings set beforehand and copied into the request map by buildContent.
 * endDate is not parsed or checked here, so whatever string the caller supplies is passed on
 * unchanged. The response factories and Gson parser follow the same pattern as the other request
 * classes in this package.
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

//挂单
public class DeliveryServiceApi extends ApiRequestSocketUiCallback<SimpleOrderNoResult> {

    private String userId;
    private String demandId;
    private String endDate;

    public DeliveryServiceApi(Available available){
        super(3075,available);
    }

    public String getUserId() {
        return userId;
    }

    public String getDemandId() {
        return demandId;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setDemandId(String demandId) {
        this.demandId = demandId;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> map = new HashMap<String, Object>();
        // All three keys are put unconditionally, so an unset field appears as a null value rather
        // than as a missing key.
        map.put("userId", getUserId());
        map.put("demandId", getDemandId());
        map.put("endDate", getEndDate());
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
        Gson gson = new Gson();
        Type type = new TypeToken<ApiResponse.Entity<SimpleOrderNoResult>>() {
        }.getType();
        return gson.fromJson(content, type);
    }
}
