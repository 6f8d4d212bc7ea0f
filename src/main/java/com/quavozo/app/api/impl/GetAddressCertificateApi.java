/*
 * Requests the address-certificate list for one user. The constructor fixes request code 3098, and
 * setUserId supplies the only parameter. buildContent turns that parameter into the request map,
 * and parseResponse reads the reply JSON with Gson into an entity holding a List of AddressEntry.
 * The two factory methods return empty response holders typed to the same list.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.AddressEntry;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import support.vx.lang.Available;

/**
 * 根据用户ID获取地址证明
 */

public class GetAddressCertificateApi extends ApiRequestSocketUiCallback<List<AddressEntry>> {

    private String mUserId;

    public GetAddressCertificateApi(Available target) {
        super(3098, target);
    }

    public String getUserId() {
        return mUserId;
    }

    public void setUserId(String userId) {
        this.mUserId = userId;
    }

    @Override
    public ApiResponse<List<AddressEntry>> newApiResponse() {
        return new ApiResponse<List<AddressEntry>>();
    }

    @Override
    public ApiResponse.Entity<List<AddressEntry>> parseResponse(String content) throws Exception {
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the full generic type at runtime, so Gson builds
        // AddressEntry objects inside the list instead of plain maps.
        Type type = new TypeToken<ApiResponse.Entity<List<AddressEntry>>>() {
        }.getType();
        return gson.fromJson(content, type);
    }

    @Override
    public SocketApiResponse<ApiResponse<List<AddressEntry>>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<List<AddressEntry>>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> map = new HashMap<String, Object>();
        // The id is read through the getter at build time, so setUserId must run first; an unset
        // id goes into the map as a null value, which HashMap accepts.
        map.put("userId", getUserId());
        return map;
    }
}
