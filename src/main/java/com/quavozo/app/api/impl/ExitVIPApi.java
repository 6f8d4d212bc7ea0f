/*
 * Sends only the user id under command 1523 and parses the reply into a SimpleResult with Gson.
 * buildContent is declared before the response methods, but the order of methods in a Java class
 * has no effect on when the base class calls them.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.SimpleResult;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

/**
 * Command 1523 (Constant.COMMAND_USER_KYJ_MEMBER_EXIT): the user leaves the VIP membership; the
 * reply is a SimpleResult whose price is the amount refunded to the account balance.
 */
public class ExitVIPApi extends ApiRequestSocketUiCallback<SimpleResult> {

    /**
     * The one value in the body; when it is unset it is put as null.
     */
    private String userId;

    public ExitVIPApi(Available available) {
        super(1523, available);
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> map = new HashMap<String, Object>();
        // The body is a single key, read through the getter when the body is built.
        map.put("userId", getUserId());
        return map;
    }

    @Override
    public ApiResponse<SimpleResult> newApiResponse() {
        return new ApiResponse<SimpleResult>();
    }

    @Override
    public ApiResponse.Entity<SimpleResult> parseResponse(String content) throws Exception {
        Gson gson = new Gson();
        // The TypeToken subclass keeps SimpleResult as the type argument so Gson fills that type.
        Type type = new TypeToken<ApiResponse.Entity<SimpleResult>>() {
        }.getType();
        // Malformed JSON is thrown through the throws clause; null or empty content returns null.
        return gson.fromJson(content, type);
    }

    @Override
    public SocketApiResponse<ApiResponse<SimpleResult>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<SimpleResult>>();
    }
}
