/*
 * Builds a socket request with a single user id, held in mUserId, and decodes the reply into a
 * VipJurisdiction inside ApiResponse.Entity. buildContent reads the id through getUserId, so it
 * has to be set first or a null value is sent. parseResponse uses a Gson TypeToken to keep the
 * generic type, and the two factories return empty holders typed to VipJurisdiction.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.VipJurisdiction;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

public class SelectVipJurisdictionApi extends ApiRequestSocketUiCallback<VipJurisdiction> {
    private String mUserId;

    public SelectVipJurisdictionApi(Available available) {
        super(3081, available);
    }

    public String getUserId() {
        return mUserId;
    }

    public void setUserId(String userId) {
        this.mUserId = userId;
    }


    @Override
    public ApiResponse<VipJurisdiction> newApiResponse() {
        return new ApiResponse<VipJurisdiction>();
    }

    @Override
    public ApiResponse.Entity<VipJurisdiction> parseResponse(String content)
            throws Exception {
        Gson gson = new Gson();
        Type type = new TypeToken<ApiResponse.Entity<VipJurisdiction>>() {
        }.getType();
        // Null content yields null, and malformed JSON throws, with the exception passed on
        // through the throws clause.
        return gson.fromJson(content, type);
    }

    @Override
    public SocketApiResponse<ApiResponse<VipJurisdiction>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<VipJurisdiction>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", getUserId());

        return params;
    }

}
