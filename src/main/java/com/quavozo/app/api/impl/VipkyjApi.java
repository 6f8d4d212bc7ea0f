/*
 * Socket request that sends a user id and an optional vipType and reads back a VipKyj. The setters
 * fill the fields, and buildContent copies both into a fresh map. parseResponse decodes the JSON
 * reply with Gson into ApiResponse.Entity, and the factories create empty holders for the same
 * result type.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.VipKyj;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

/**
 * Command 1522 (Constant.COMMAND_GET_KYJVIP): the user's VIP membership information, read as
 * VipKyj. vipType is sent only by the membership screen ("1" for its type-300 mode); left unset it
 * is sent as null.
 */
public class VipkyjApi extends ApiRequestSocketUiCallback<VipKyj> {

    private String userId;
    private String vipType;

    public VipkyjApi(Available available) {
        super(1522, available);
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getVipType() {
        return vipType;
    }

    public void setVipType(String vipType) {
        this.vipType = vipType;
    }

    @Override
    protected Map<String, Object> buildContent() {
        // Both keys are always present in the map; the values are read through the getters at the
        // moment of the call.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userId", getUserId());
        map.put("vipType", getVipType());
        return map;
    }

    @Override
    public ApiResponse<VipKyj> newApiResponse() {
        return new ApiResponse<VipKyj>();
    }

    @Override
    public ApiResponse.Entity<VipKyj> parseResponse(String content) throws Exception {
        Gson gson = new Gson();
        // The TypeToken preserves Entity<VipKyj>, so the nested result is built as a VipKyj
        // instead of a generic map.
        Type type = new TypeToken<ApiResponse.Entity<VipKyj>>() {
        }.getType();
        // Malformed JSON makes Gson throw, and the exception leaves through the throws clause.
        return gson.fromJson(content, type);
    }

    @Override
    public SocketApiResponse<ApiResponse<VipKyj>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<VipKyj>>();
    }
}
