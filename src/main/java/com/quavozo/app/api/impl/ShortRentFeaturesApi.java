/*
 * Fetches the list of short-rent house feature options. The request carries no parameters, and the
 * reply is parsed into a list of ShortRentFeatures. The command is supplied by the caller, so the
 * same class can serve any command whose reply has this list shape.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.ShortRentFeatures;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import support.vx.lang.Available;

/**
 * 短租获取房屋特色选项
 */
public class ShortRentFeaturesApi extends ApiRequestSocketUiCallback<List<ShortRentFeatures>> {


    /**
     * The command argument goes straight to the base class unchecked. Choosing the right value is
     * the caller's job.
     */
    public ShortRentFeaturesApi(Available available, final int command) {
        super(command, available);
    }

    @Override
    public ApiResponse<List<ShortRentFeatures>> newApiResponse() {
        return new ApiResponse<List<ShortRentFeatures>>();
    }

    @Override
    public ApiResponse.Entity<List<ShortRentFeatures>> parseResponse(String responseBody) throws Exception {
        Gson gson = new Gson();
        Type entityType = new TypeToken<ApiResponse.Entity<List<ShortRentFeatures>>>() {
        }.getType();
        return gson.fromJson(responseBody, entityType);
    }

    @Override
    public SocketApiResponse<ApiResponse<List<ShortRentFeatures>>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<List<ShortRentFeatures>>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        // A fresh, empty map is returned on every call, so the request content has no keys.
        Map<String, Object> content = new HashMap<String, Object>();
        return content;
    }
}
