/*
 * Deletes messages by id and decodes the reply into a SimpleResult. The caller sets the user and
 * an int array of message ids. buildContent sends that array under the key "idList", and
 * parseResponse fills the entity from the reply JSON with Gson.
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
 * Deletes in-site messages by id (command 2012, Constant.COMMAND_DELETE_USER_MESSAGE).
 */
public class UserMessageDeleteApi extends ApiRequestSocketUiCallback<SimpleResult> {
    private String userId;
    /**
     * setIds stores the caller's array itself, not a copy. Changes the caller makes to that array
     * before the content is built show up in the request.
     */
    private int[] ids;

    public UserMessageDeleteApi(Available available) {
        super(2012, available);
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setIds(int[] ids) {
        this.ids = ids;
    }

    @Override
    public ApiResponse<SimpleResult> newApiResponse() {
        return new ApiResponse<SimpleResult>();
    }

    @Override
    public ApiResponse.Entity<SimpleResult> parseResponse(String json) throws Exception {
        Gson gson = new Gson();
        Type type = new TypeToken<ApiResponse.Entity<SimpleResult>>() {
        }.getType();
        return gson.fromJson(json, type);
    }

    @Override
    public SocketApiResponse<ApiResponse<SimpleResult>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<SimpleResult>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> body = new HashMap<String, Object>();
        body.put("userId", userId);
        // The field is named ids, but the key sent is "idList". An unset array goes as null, and
        // an empty array asks for no deletions.
        body.put("idList", ids);
        return body;
    }
}
