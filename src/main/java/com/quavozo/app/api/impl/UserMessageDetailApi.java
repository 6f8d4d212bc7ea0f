/*
 * Fetches one message by its id and decodes the reply into a single UserMessage. The caller sets
 * the user and the message id. buildContent sends both, and parseResponse fills the entity with
 * Gson.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.UserMessage;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

/**
 * One in-site message by id (command 2011, Constant.COMMAND_GET_USER_MESSAGE_DETAIL).
 */
public class UserMessageDetailApi extends ApiRequestSocketUiCallback<UserMessage> {
    private String userId;
    /**
     * A primitive int, so a request built without setId sends id 0.
     */
    private int id;

    public UserMessageDetailApi(Available available) {
        super(2011, available);
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public ApiResponse<UserMessage> newApiResponse() {
        return new ApiResponse<UserMessage>();
    }

    @Override
    public ApiResponse.Entity<UserMessage> parseResponse(String json) throws Exception {
        Gson gson = new Gson();
        // The TypeToken subclass gives Gson the generic entity type wrapping one UserMessage.
        Type type = new TypeToken<ApiResponse.Entity<UserMessage>>() {
        }.getType();
        return gson.fromJson(json, type);
    }

    @Override
    public SocketApiResponse<ApiResponse<UserMessage>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<UserMessage>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        // The int id is autoboxed when it is put into the map. The user id goes in as set, or null
        // when it was not set.
        Map<String, Object> body = new HashMap<String, Object>();
        body.put("userId", userId);
        body.put("id", id);
        return body;
    }
}
