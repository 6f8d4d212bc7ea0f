/*
 * Asks over the socket request path for a village's details and parses the reply into a
 * SearchAutoCompleteInfo. The village id is always part of the request. The user id is added only
 * when it is not empty. Gson decodes the reply in parseResponse.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.SearchAutoCompleteInfo;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;
import support.vx.util.EmptyUtil;

public class VillageDetailsApi extends ApiRequestSocketUiCallback<SearchAutoCompleteInfo> {
    private String mVillageId;
    /**
     * Has a setter but no getter, and is read only by buildContent, where it decides whether the
     * userId key appears.
     */
    private String mUserId;

    public VillageDetailsApi(Available available) {
        // Passes the fixed code 3103 together with the Available to the superclass.
        super(3103, available);
    }

    public String getVillageId() {
        return mVillageId;
    }

    public void setVillageId(String villageId) {
        this.mVillageId = villageId;
    }

    public void setUserId(String userId) {
        this.mUserId = userId;
    }

    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> map = new HashMap<String, Object>();
        // The villageId key is always put, with a null value if setVillageId was never called.
        map.put("villageId", getVillageId());
        // When EmptyUtil.isEmpty reports the user id as empty, the key is left out entirely rather
        // than sent with an empty value.
        if(!EmptyUtil.isEmpty(mUserId)){
            map.put("userId",mUserId);
        }
        return map;
    }

    @Override
    public SocketApiResponse<ApiResponse<SearchAutoCompleteInfo>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<SearchAutoCompleteInfo>>();
    }

    @Override
    public ApiResponse<SearchAutoCompleteInfo> newApiResponse() {
        return new ApiResponse<SearchAutoCompleteInfo>();
    }

    @Override
    public ApiResponse.Entity<SearchAutoCompleteInfo> parseResponse(String t) throws Exception {
        Gson gson = new Gson();
        // The TypeToken subclass keeps the generic type so Gson builds a SearchAutoCompleteInfo.
        // Empty input gives null.
        Type type = new TypeToken<ApiResponse.Entity<SearchAutoCompleteInfo>>() {
        }.getType();
        ApiResponse.Entity<SearchAutoCompleteInfo> o = gson.fromJson(t, type);
        return o;
    }
}
