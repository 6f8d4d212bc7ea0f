/*
 * Fetches the activities a user has joined over the socket API under command 5511 and parses the
 * JSON reply into a list of UserJoinActivityDetail. The paging values are ints that have only
 * setters, so buildContent reads them straight from the fields.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.UserJoinActivityDetail;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import support.vx.lang.Available;

public class UserJoinActivityDetailApi extends ApiRequestSocketUiCallback<List<UserJoinActivityDetail>> {
    private String userId;
    /**
     * int fields default to 0, so a request built without calling setStart or setRows sends 0 for
     * them rather than null.
     */
    private int start;
    private int rows;

    public UserJoinActivityDetailApi(Available available) {
        super(5511, available);
    }

    public String getUserId() {
        return userId;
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
    public ApiResponse<List<UserJoinActivityDetail>> newApiResponse() {
        return new ApiResponse<>();
    }

    @Override
    public ApiResponse.Entity<List<UserJoinActivityDetail>> parseResponse(String content) throws Exception {
        Gson gson = new Gson();
        // The TypeToken keeps the element type, so each list entry becomes a
        // UserJoinActivityDetail.
        Type type = new TypeToken<ApiResponse.Entity<List<UserJoinActivityDetail>>>() {}.getType();
        return gson.fromJson(content, type);
    }

    @Override
    public SocketApiResponse<ApiResponse<List<UserJoinActivityDetail>>> newSocketApiResponse() {
        return new SocketApiResponse<>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> map = new HashMap<>();
        // The page number from 1 goes under "start" and the page size under "rows".
        map.put("userId", getUserId());
        // Stored in the map as Integer values, unlike the string paging fields of the other list
        // requests here, while userId stays a string.
        map.put("start", start);
        map.put("rows", rows);
        return map;
    }
}
