/*
 * Builds a socket request carrying one user id and decodes the reply into a ServiceCount inside
 * ApiResponse.Entity. buildContent reads the id through getUserId, so setUserId has to run before
 * it. The response factories and parseResponse all share the ServiceCount type, so changing the
 * payload means changing all three along with the class's type argument.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.ServiceCount;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

public class ServiceCountApi extends ApiRequestSocketUiCallback<ServiceCount> {

    private String userId;

    public ServiceCountApi(Available available) {
        super(3058, available);
    }


    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> params = new HashMap<String, Object>();
        // HashMap allows null values, so an id that was never set is sent as a null entry.
        params.put("userId", getUserId());
        return params;
    }

    @Override
    public ApiResponse<ServiceCount> newApiResponse() {
        return new ApiResponse<ServiceCount>();
    }

    @Override
    public SocketApiResponse<ApiResponse<ServiceCount>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<ServiceCount>>();
    }

    @Override
    public ApiResponse.Entity<ServiceCount> parseResponse(String content) throws Exception {
        Gson gson = new Gson();
        // The TypeToken keeps ServiceCount as the entity's generic argument, which plain
        // class-based decoding would lose to erasure.
        Type type = new TypeToken<ApiResponse.Entity<ServiceCount>>() {
        }.getType();
        // Malformed JSON makes Gson throw out of this method; null content yields null.
        return gson.fromJson(content, type);
    }
}
