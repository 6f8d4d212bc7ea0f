/*
 * Builds a socket request that carries a user id and a query string, and reads the reply as a list
 * of ShortRentEncryptedEntity items. The command number comes from the caller, so this one class
 * can serve more than one command. Both fields are read through their getters only when
 * buildContent runs, so they must be set before that.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.ShortRentEncryptedEntity;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import support.vx.lang.Available;

public class ShortRentVerificationApi extends ApiRequestSocketUiCallback<List<ShortRentEncryptedEntity>> {

    public String qStr;
    public String userId;

    public String getqStr() {
        return qStr;
    }

    public void setqStr(String qStr) {
        this.qStr = qStr;
    }

    public ShortRentVerificationApi(Available available, int command) {
        super(command, available);
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public ApiResponse<List<ShortRentEncryptedEntity>> newApiResponse() {
        return new ApiResponse<List<ShortRentEncryptedEntity>>();
    }

    @Override
    public ApiResponse.Entity<List<ShortRentEncryptedEntity>> parseResponse(String data) throws Exception {
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the full generic type, so Gson builds
        // ShortRentEncryptedEntity objects inside the list rather than generic maps.
        Type type = new TypeToken<ApiResponse.Entity<List<ShortRentEncryptedEntity>>>() {
        }.getType();
        return gson.fromJson(data, type);
    }

    @Override
    public SocketApiResponse<ApiResponse<List<ShortRentEncryptedEntity>>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<List<ShortRentEncryptedEntity>>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        // Both keys are always present, and a field that was never set goes in as a null value,
        // since HashMap allows nulls.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userId", getUserId());
        map.put("qStr", getqStr());
        return map;
    }
}
