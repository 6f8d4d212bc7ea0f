/*
 * Sends a socket request carrying two user ids, a union rent id and a free-text reason, and
 * decodes the JSON reply into a SimpleOrderNoResult. Setters fill four String fields, and
 * buildContent copies each one under a key equal to its field name. parseResponse uses Gson with a
 * TypeToken so the nested generic type survives erasure.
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

/**
 * 拼租退租
 */
public class FightParentClearApi extends
        ApiRequestSocketUiCallback<SimpleOrderNoResult> {

    /**
     * Sent under the key qtUserId alongside userId, so the request carries two user ids.
     */
    private String qtUserId;
    private String userId;
    private String unionRentId;
    private String reason;

    public FightParentClearApi(Available available) {
        // Command code 3134 is fixed here; it differs from the apply request's 3137, although both
        // decode SimpleOrderNoResult.
        super(3134, available);
    }

    public String getQtUserId() {
        return qtUserId;
    }

    public void setQtUserId(String qtUserId) {
        this.qtUserId = qtUserId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUnionRentId() {
        return unionRentId;
    }

    public void setUnionRentId(String unionRentId) {
        this.unionRentId = unionRentId;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    @Override
    public ApiResponse<SimpleOrderNoResult> newApiResponse() {
        return new ApiResponse<SimpleOrderNoResult>();
    }

    @Override
    public ApiResponse.Entity<SimpleOrderNoResult> parseResponse(String content)
            throws Exception {
        Gson gson = new Gson();
        Type type = new TypeToken<ApiResponse.Entity<SimpleOrderNoResult>>() {
        }.getType();
        return gson.fromJson(content, type);
    }

    @Override
    protected Map<String, Object> buildContent() {
        // Any field left unset goes in as a null value. The map is built fresh on each call, so
        // setter calls made later affect the next build.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userId", getUserId());
        map.put("unionRentId", getUnionRentId());
        map.put("reason", getReason());
        map.put("qtUserId", getQtUserId());
        return map;
    }

    @Override
    public SocketApiResponse<ApiResponse<SimpleOrderNoResult>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<SimpleOrderNoResult>>();
    }
}
