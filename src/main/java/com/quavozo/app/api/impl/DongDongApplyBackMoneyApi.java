/*
 * Sends a user id and a house id and decodes the reply into a SimpleResult. Its fields, keys and
 * reply handling match DeleteRentHouseApi. Only the number passed to the superclass constructor
 * differs, so that number is what separates the two requests.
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

public class DongDongApplyBackMoneyApi extends ApiRequestSocketUiCallback<SimpleResult> {
    public DongDongApplyBackMoneyApi(Available available) {
        super(3189, available);
    }

    private String mUserId;

    public String getUserId() {
        return mUserId;
    }

    public String getHouseId() {
        return houseId;
    }

    public void setHouseId(String houseId) {
        this.houseId = houseId;
    }

    private String houseId;

    public void setUserId(String userId) {
        mUserId = userId;
    }

    @Override
    public ApiResponse<SimpleResult> newApiResponse() {
        return new ApiResponse<SimpleResult>();
    }

    @Override
    public ApiResponse.Entity<SimpleResult> parseResponse(String content) throws Exception {
        // The TypeToken keeps the SimpleResult argument available to Gson at runtime.
        Gson gson = new Gson();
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
        // The map keys are fixed literals: renaming the fields leaves them unchanged, but editing
        // these strings changes what the request carries.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userId", getUserId());
        map.put("houseId",getHouseId());
        return map;
    }

}
