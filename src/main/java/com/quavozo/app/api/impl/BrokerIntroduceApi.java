/*
 * Issues request code 5020 with no parameters and parses the JSON reply into a Brokers object.
 * Because it holds no request state, one instance builds the same content however many times it is
 * asked.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.Brokers;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

/**
 * 经纪人介绍接口
 */
public class BrokerIntroduceApi extends ApiRequestSocketUiCallback<Brokers> {

    public BrokerIntroduceApi(Available available) {
        super(5020, available);
    }

    @Override
    public ApiResponse<Brokers> newApiResponse() {
        return new ApiResponse<Brokers>();
    }

    @Override
    public ApiResponse.Entity<Brokers> parseResponse(String responseData) throws Exception {
        Gson gson = new Gson();
        // Gson needs this captured type to produce a Brokers instance inside the entity; a null
        // reply string gives null.
        Type type = new TypeToken<ApiResponse.Entity<Brokers>>() {
        }.getType();
        ApiResponse.Entity<Brokers> entity = gson.fromJson(responseData, type);
        return entity;
    }

    @Override
    public SocketApiResponse<ApiResponse<Brokers>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<Brokers>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        // Returns a new empty map on each call, so no keys are sent.
        Map<String, Object> query = new HashMap<String, Object>();
        return query;
    }
}
