/*
 * Asks for one user's comment on one house under command 3211 and decodes the reply into a
 * CheckComment with Gson. The two ids set by the caller make up the whole body, and buildContent
 * reads them through the getters each time it runs, so changing an id and building again gives a
 * new body.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.CheckComment;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

/**
 * The user's own comment (review) on one house, with its scores, pictures and review status
 * (command 3211, Constant.COMMAND_CHECK_COMMENT).
 */
public class CheckCommentApi extends ApiRequestSocketUiCallback<CheckComment> {

    /**
     * Both ids are plain strings; an unset one goes into the body as a null value.
     */
    private String houseId;
    private String userId;

    public CheckCommentApi(Available available) {
        super(3211, available);
    }

    public String getHouseId() {
        return houseId;
    }

    public void setHouseId(String houseId) {
        this.houseId = houseId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public ApiResponse<CheckComment> newApiResponse() {
        return new ApiResponse<CheckComment>();
    }

    @Override
    public ApiResponse.Entity<CheckComment> parseResponse(String content) throws Exception {
        Gson gson = new Gson();
        // The TypeToken keeps CheckComment as the entity's type argument at run time, so Gson does
        // not fall back to a map.
        Type type = new TypeToken<ApiResponse.Entity<CheckComment>>() {
        }.getType();
        // Bad JSON throws through the throws clause; null or empty content returns null.
        return gson.fromJson(content, type);
    }

    @Override
    public SocketApiResponse<ApiResponse<CheckComment>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<CheckComment>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        // HashMap keeps no insertion order, so putting userId before houseId fixes no key order in
        // the map.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userId", getUserId());
        map.put("houseId", getHouseId());
        return map;
    }
}
