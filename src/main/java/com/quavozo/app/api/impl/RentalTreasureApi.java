/*
 * Requests UserRentalTreasure data with code 3148, selected by a single int type field.
 * buildContent sends that field as the only entry. parseResponse decodes the reply through Gson
 * into ApiResponse.Entity<UserRentalTreasure>, and the two new... methods supply empty holders of
 * that type.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.UserRentalTreasure;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

public class RentalTreasureApi extends ApiRequestSocketUiCallback<UserRentalTreasure> {
    /**
     * 类型 1：新手宝  2：即存即取
     */
    private int type;

    public RentalTreasureApi(Available available) {
        super(3148, available);
    }

    public int getType() {
        return type;
    }

    /**
     * Any int is accepted here. Values other than those listed in the field comment pass straight
     * through, and an unset field sends 0.
     */
    public void setType(int type) {
        this.type = type;
    }

    @Override
    public ApiResponse<UserRentalTreasure> newApiResponse() {
        return new ApiResponse<UserRentalTreasure>();
    }

    @Override
    public ApiResponse.Entity<UserRentalTreasure> parseResponse(String jsonStr) throws Exception {
        Gson gson = new Gson();
        // This local type shadows the type field inside this method only; it holds the reflection
        // Type for Gson, not the request value.
        Type type = new TypeToken<ApiResponse.Entity<UserRentalTreasure>>() {
        }.getType();
        ApiResponse.Entity<UserRentalTreasure> groups = (ApiResponse.Entity<UserRentalTreasure>) gson.fromJson(jsonStr, type);
        return groups;
    }

    @Override
    public SocketApiResponse<ApiResponse<UserRentalTreasure>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<UserRentalTreasure>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> content = new HashMap<String, Object>();
        content.put("type", getType());
        return content;
    }
}
