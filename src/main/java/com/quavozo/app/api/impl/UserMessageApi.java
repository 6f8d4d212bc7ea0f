/*
 * Requests one page of the user's messages and decodes the reply into a plain List of UserMessage
 * instead of a Page. The paging values are ints here, so a value that is never set goes out as 0
 * and not as null. buildContent puts the three fields under keys of the same names, and
 * parseResponse reads the reply with Gson and a TypeToken for the list type.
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
import java.util.List;
import java.util.Map;

import support.vx.lang.Available;

/**
 * One page of the user's in-site messages (command 2010, Constant.COMMAND_GET_USER_MESSAGE_LIST).
 */
public class UserMessageApi extends ApiRequestSocketUiCallback<List<UserMessage>> {
    private String userId;
    /**
     * Primitive ints default to 0. Skipping setStart or setRows therefore sends start 0 or rows 0.
     */
    private int start;
    private int rows;

    public UserMessageApi(Available available) {
        super(2010, available);
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public void setRows(int rows) {
        this.rows = rows;
    }

    @Override
    public ApiResponse<List<UserMessage>> newApiResponse() {
        return new ApiResponse<List<UserMessage>>();
    }

    @Override
    public ApiResponse.Entity<List<UserMessage>> parseResponse(String json) throws Exception {
        Gson gson = new Gson();
        // The TypeToken subclass carries List<UserMessage> so that Gson builds message objects for
        // each element.
        Type type = new TypeToken<ApiResponse.Entity<List<UserMessage>>>() {
        }.getType();
        return gson.fromJson(json, type);
    }

    @Override
    public SocketApiResponse<ApiResponse<List<UserMessage>>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<List<UserMessage>>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        // The int fields are autoboxed to Integer when they are put into the Object-valued map.
        Map<String, Object> body = new HashMap<String, Object>();
        body.put("userId", userId);
        body.put("start", start);
        body.put("rows", rows);
        return body;
    }
}
