/*
 * Requests a VipType for one user over the socket request path. The single user id field is the
 * whole request content. The reply is decoded by Gson into an ApiResponse.Entity wrapping a
 * VipType.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.VipType;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

public class VipTypeApi extends ApiRequestSocketUiCallback<VipType> {

    /**
     * The field and its accessors are spelled useId, but buildContent sends the value under the
     * key "userId".
     */
    private String useId;

    public String getUseId() {
        return useId;
    }

    public void setUseId(String useId) {
        this.useId = useId;
    }

    public VipTypeApi(Available available) {
        // Passes the fixed code 8894 together with the Available to the superclass.
        super(8894, available);
    }


    @Override
    public ApiResponse<VipType> newApiResponse() {
        return new ApiResponse<VipType>();
    }

    @Override
    public ApiResponse.Entity<VipType> parseResponse(String t) throws Exception {
        Gson gson = new Gson();
        // The TypeToken subclass keeps the generic type so Gson builds a VipType inside the
        // Entity. Empty input gives null.
        Type type = new TypeToken<ApiResponse.Entity<VipType>>() {
        }.getType();
        ApiResponse.Entity<VipType> o = gson.fromJson(t,type);
        return o;
    }

    @Override
    public SocketApiResponse<ApiResponse<VipType>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<VipType>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> map = new HashMap<String, Object>();
        // The value is sent as it stands, with null when setUseId was never called.
        map.put("userId", getUseId());
        return map;
    }
}
