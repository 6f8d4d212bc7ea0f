/*
 * Sends socket request 3101 carrying a user id, a ticket number and the MD5 hash of a pay code,
 * and parses the JSON reply into ApiResponse.Entity<SimpleResult>. The three values are set
 * through setters before the request is built. buildContent reads them through the getters, so the
 * pay code is hashed at that point and the stored raw value is not sent.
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
import support.vx.util.MD5Util;

public class SelectCardPasswordApi extends ApiRequestSocketUiCallback<SimpleResult> {

    private String userId;
    private String ticketNum;
    /**
     * Holds the value as the caller gave it; only the getter applies MD5.
     */
    private String uniquePayCode;

    public SelectCardPasswordApi(Available available) {
        super(3101, available);
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getTicketNum() {
        return ticketNum;
    }

    public void setTicketNum(String ticketNum) {
        this.ticketNum = ticketNum;
    }

    public String getUniquePayCode() {
        // The hash is taken on every call, never stored, so this getter never returns the raw
        // code. Passing its result back into setUniquePayCode would hash it twice.
        return MD5Util.md5(uniquePayCode);
    }

    public void setUniquePayCode(String uniquePayCode) {
        this.uniquePayCode = uniquePayCode;
    }

    @Override
    public ApiResponse<SimpleResult> newApiResponse() {
        return new ApiResponse<SimpleResult>();
    }

    @Override
    public ApiResponse.Entity<SimpleResult> parseResponse(String response) throws Exception {
        Gson gson = new Gson();
        Type type = new TypeToken<ApiResponse.Entity<SimpleResult>>() {
        }.getType();

        return gson.fromJson(response, type);
    }

    @Override
    public SocketApiResponse<ApiResponse<SimpleResult>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<SimpleResult>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> dataMap = new HashMap<String, Object>();
        dataMap.put("userId", getUserId());
        dataMap.put("ticketNum", getTicketNum());
        // The getter is used rather than the field, so the map receives the MD5 hash.
        dataMap.put("uniquePayCode", getUniquePayCode());
        return dataMap;
    }
}
