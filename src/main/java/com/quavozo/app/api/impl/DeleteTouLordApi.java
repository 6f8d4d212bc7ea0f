/*
 * Builds a request with a user id and a list of string ids, and decodes the reply into a
 * SimpleResultNew. It matches DeleteLordApi in its request keys and reply type. It differs only in
 * the number given to the superclass constructor, so that number alone tells the two requests
 * apart.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.SimpleResultNew;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import support.vx.lang.Available;

public class DeleteTouLordApi extends ApiRequestSocketUiCallback<SimpleResultNew> {
    /**
     * The map built by buildContent holds this same list object rather than a copy, so later
     * changes to the list show through the returned map.
     */
    private List<String> idListStrings;

    public List<String> getIdListStrings() {
        return idListStrings;
    }

    public void setIdListStrings(List<String> idListStrings) {
        this.idListStrings = idListStrings;
    }

    public DeleteTouLordApi(Available available) {
        super(3042, available);
    }

    private String userId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public ApiResponse<SimpleResultNew> newApiResponse() {
        return new ApiResponse<SimpleResultNew>();
    }

    @Override
    public ApiResponse.Entity<SimpleResultNew> parseResponse(String content) throws Exception {
        Gson gson = new Gson();
        Type type = new TypeToken<ApiResponse.Entity<SimpleResultNew>>() {
        }.getType();
        return gson.fromJson(content, type);
    }

    @Override
    public SocketApiResponse<ApiResponse<SimpleResultNew>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<SimpleResultNew>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userId", getUserId());
        map.put("idList", getIdListStrings());
        return map;
    }


}
