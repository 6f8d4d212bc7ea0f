/*
 * Builds the socket request for one house's detail, with command number 3185, and parses the JSON
 * reply into a DDHouseDetail through Gson. The caller sets the house id and, if wanted, a user id;
 * buildContent reads both when the request body is built. The user id is optional.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.DDHouseDetail;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;
import support.vx.util.EmptyUtil;

public class DDHouseDetailApi extends ApiRequestSocketUiCallback<DDHouseDetail> {

    private String mHouseId;
    private String mUserId;

    public DDHouseDetailApi(Available available) {
        super(3185, available);
    }

    public void setUserId(String userId) {
        this.mUserId = userId;
    }

    public String getHouseId() {
        return mHouseId;
    }

    public void setHouseId(String houseId) {
        mHouseId = houseId;
    }

    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> params = new HashMap<String, Object>();
        // houseId is always put, even when it was never set and is null.
        params.put("houseId", getHouseId());
        // When EmptyUtil reports the user id empty, the key is left out of the map altogether
        // instead of being sent as an empty value. So a "" id gives {houseId=...} with no userId
        // key.
        if (!EmptyUtil.isEmpty(mUserId))
            params.put("userId", mUserId);
        return params;
    }

    @Override
    public SocketApiResponse<ApiResponse<DDHouseDetail>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<DDHouseDetail>>();
    }

    @Override
    public ApiResponse<DDHouseDetail> newApiResponse() {
        return new ApiResponse<DDHouseDetail>();
    }

    @Override
    public ApiResponse.Entity<DDHouseDetail> parseResponse(String content) throws Exception {
        Gson gson = new Gson();
        // The anonymous subclass keeps DDHouseDetail in the generic type that Gson reads at
        // runtime.
        Type type = new TypeToken<ApiResponse.Entity<DDHouseDetail>>() {
        }.getType();
        return gson.fromJson(content, type);
    }
}
