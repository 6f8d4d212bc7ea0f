/*
 * Requests a list of FightUser entries for one user, paged by start and rows, and decodes the JSON
 * reply into List<FightUser>. The one-argument constructor sends command 3125, while the
 * two-argument one lets a caller reuse the same body and parsing under another command code.
 * buildContent puts userId, rows and start into a map, and parseResponse rebuilds the typed list
 * with Gson.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.FightUser;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import support.vx.lang.Available;

/**
 * 拼租人员查询
 */
public class FightUserApi extends ApiRequestSocketUiCallback<List<FightUser>> {
    private String mUserId;
    private String rows;
    private String start;

    public FightUserApi(Available available) {
        super(3125, available);
    }

    public FightUserApi(Available available, int command) {
        // Any command may be passed, but the request body and reply type stay the same, so the
        // command given must be one whose reply is a FightUser list.
        super(command, available);
    }

    public String getUserId() {
        return mUserId;
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }

    public String getRows() {
        return rows;
    }

    public void setRows(String rows) {
        this.rows = rows;
    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> map = new HashMap<String, Object>();
        // The getter reads mUserId; the key stays userId regardless of the field's prefix.
        map.put("userId", getUserId());
        map.put("rows", getRows());
        map.put("start", getStart());
        return map;
    }

    @Override
    public SocketApiResponse<ApiResponse<List<FightUser>>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<List<FightUser>>>();
    }

    @Override
    public ApiResponse<List<FightUser>> newApiResponse() {
        return new ApiResponse<List<FightUser>>();
    }

    @Override
    public ApiResponse.Entity<List<FightUser>> parseResponse(String content)
            throws Exception {
        Gson gson = new Gson();
        Type type = new TypeToken<ApiResponse.Entity<List<FightUser>>>() {
        }.getType();
        return gson.fromJson(content, type);
    }

}
