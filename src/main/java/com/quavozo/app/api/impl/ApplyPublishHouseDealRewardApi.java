/*
 * Setters take the user, the house and the guid of the uploaded proof, and buildContent places
 * them in a new map. Gson turns the reply into an ApiResponse.Entity of SimpleResult. The factory
 * methods return empty holders for that result type.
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
 * Applies for the deal reward of a published house, with the deal proof uploaded under guid (command 3083).
 */
public class ApplyPublishHouseDealRewardApi extends ApiRequestSocketUiCallback<SimpleResult> {
    private String userId;
    private String userName;
    private String mobile;
    private String vipType;
    private String houseId;
    /**
     * This is the guid of the proof uploaded beforehand. This class only forwards the string and
     * never checks that the upload exists.
     */
    private String guid;

    public ApplyPublishHouseDealRewardApi(Available available) {
        super(3083, available);
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setVipType(String vipType) {
        this.vipType = vipType;
    }

    public void setHouseId(String houseId) {
        this.houseId = houseId;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    @Override
    public ApiResponse<SimpleResult> newApiResponse() {
        return new ApiResponse<SimpleResult>();
    }

    @Override
    public ApiResponse.Entity<SimpleResult> parseResponse(String content) throws Exception {
        // The anonymous TypeToken subclass carries the SimpleResult type past erasure, so Gson
        // knows what to build.
        Type type = new TypeToken<ApiResponse.Entity<SimpleResult>>() {
        }.getType();
        // Malformed JSON makes fromJson throw, and the exception leaves parseResponse through its
        // throws clause.
        return new Gson().fromJson(content, type);
    }

    @Override
    public SocketApiResponse<ApiResponse<SimpleResult>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<SimpleResult>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        // Fields are read directly, not through getters, and any unset field is put as null.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", userId);
        params.put("userName", userName);
        params.put("mobile", mobile);
        params.put("vipType", vipType);
        params.put("houseId", houseId);
        params.put("guid", guid);
        return params;
    }
}
