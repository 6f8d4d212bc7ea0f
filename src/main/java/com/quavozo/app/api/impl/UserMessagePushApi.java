/*
 * Asks for the user's new messages within a date window and decodes the reply into a
 * NewUserMessage. The caller sets the user, the start and end dates and a maximum count.
 * buildContent sends all four under keys of the same names, and parseResponse reads the reply with
 * Gson and a TypeToken for the entity type.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.NewUserMessage;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

/**
 * New messages of the user between two dates, for the push poll (command 2013, Constant.COMMAND_USER_MESSAGE_PUSH).
 */
public class UserMessagePushApi extends ApiRequestSocketUiCallback<NewUserMessage> {
    private String userId;
    /**
     * Both dates are plain Strings sent as given. This class neither checks their format nor
     * checks that the start comes before the end.
     */
    private String startDate;
    private String endDate;
    /**
     * A primitive int, so if setMaxNum is never called the request carries maxNum 0.
     */
    private int maxNum;

    public UserMessagePushApi(Available available) {
        super(2013, available);
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setMaxNum(int maxNum) {
        this.maxNum = maxNum;
    }

    @Override
    public ApiResponse<NewUserMessage> newApiResponse() {
        return new ApiResponse<NewUserMessage>();
    }

    @Override
    public ApiResponse.Entity<NewUserMessage> parseResponse(String json) throws Exception {
        Gson gson = new Gson();
        Type type = new TypeToken<ApiResponse.Entity<NewUserMessage>>() {
        }.getType();
        return gson.fromJson(json, type);
    }

    @Override
    public SocketApiResponse<ApiResponse<NewUserMessage>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<NewUserMessage>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        // All four keys are put on every call, with unset dates going as null and an unset maxNum
        // going as 0.
        Map<String, Object> body = new HashMap<String, Object>();
        body.put("userId", userId);
        body.put("startDate", startDate);
        body.put("endDate", endDate);
        body.put("maxNum", maxNum);
        return body;
    }
}
