/*
 * Submits a house-related message made of user id, house id, type and content, and parses the
 * reply as a SimpleResult. The only constructor fixes the command number at 3178. Each field is
 * set by the caller and copied into the parameter map by buildContent, with no checks or defaults.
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

public class OneMoneyHouseFanKuiApi extends ApiRequestSocketUiCallback<SimpleResult> {

    private String userId;
    private String houseId;
    /**
     * type and content are plain Strings passed through as is; no allowed values are enforced
     * here.
     */
    private String type;
    private String content;

    public OneMoneyHouseFanKuiApi(Available avaliable) {
        super(3178, avaliable);

    }


    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }


    public String getHouseId() {
        return houseId;
    }

    public void setHouseId(String houseId) {
        this.houseId = houseId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public ApiResponse<SimpleResult> newApiResponse() {
        return new ApiResponse<SimpleResult>();
    }

    @Override
    public ApiResponse.Entity<SimpleResult> parseResponse(String content) throws Exception {
        Gson gson = new Gson();
        // The nested TypeToken lets Gson read the entity wrapper around SimpleResult.
        Type type = new TypeToken<ApiResponse.Entity<SimpleResult>>() {
        }.getType();
        return gson.fromJson(content, type);
    }

    @Override
    public SocketApiResponse<ApiResponse<SimpleResult>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<SimpleResult>>();
    }


    @Override
    protected Map<String, Object> buildContent() {
        // Every key is written on each call, with null for unset fields. The current field values
        // are read each time, so a setter called between builds changes the next content.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("houseId", getHouseId());
        map.put("content", getContent());
        map.put("userId", getUserId());
        map.put("type", getType());
        return map;
    }

}
