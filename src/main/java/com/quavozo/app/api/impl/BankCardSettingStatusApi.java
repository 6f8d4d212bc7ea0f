/*
 * Identifies a card by id and sets the status named by type to value for the user. All of these
 * are Strings, placed in a new map when buildContent runs. Gson parses the reply into an
 * ApiResponse.Entity of SimpleResult.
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
 * Sets one status (type) of a bank card of the user to a value (command 8884).
 */
public class BankCardSettingStatusApi extends ApiRequestSocketUiCallback<SimpleResult> {

    private String userId;
    private String id;
    /**
     * Type and value are forwarded exactly as set; nothing checks that they fit together.
     */
    private String type;
    private String value;

    public BankCardSettingStatusApi(Available available) {
        super(8884, available);
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public ApiResponse<SimpleResult> newApiResponse() {
        return new ApiResponse<SimpleResult>();
    }

    @Override
    public ApiResponse.Entity<SimpleResult> parseResponse(String content) throws Exception {
        // This local variable named type shadows the field type inside this method. The TypeToken
        // keeps SimpleResult for Gson.
        Type type = new TypeToken<ApiResponse.Entity<SimpleResult>>() {
        }.getType();
        return new Gson().fromJson(content, type);
    }

    @Override
    public SocketApiResponse<ApiResponse<SimpleResult>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<SimpleResult>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", userId);
        params.put("id", id);
        // Here type means the field again, because the local Type variable exists only inside
        // parseResponse.
        params.put("type", type);
        params.put("value", value);
        return params;
    }
}
