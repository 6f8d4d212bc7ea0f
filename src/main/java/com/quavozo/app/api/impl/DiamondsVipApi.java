/*
 * Fetches a DiamondsVipInfo for one user. The only request value is the user id, which
 * buildContent puts under "userId". Gson turns the reply text into an
 * ApiResponse.Entity<DiamondsVipInfo>.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.DiamondsVipInfo;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

public class DiamondsVipApi extends ApiRequestSocketUiCallback<DiamondsVipInfo> {

    public DiamondsVipApi(Available available){
        super(1516, available);
    }

    private String userId;
    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public ApiResponse<DiamondsVipInfo> newApiResponse() {
        return new ApiResponse<DiamondsVipInfo>();
    }

    @Override
    public ApiResponse.Entity<DiamondsVipInfo> parseResponse(String content) throws Exception {
        Gson gson = new Gson();
        Type type = new TypeToken<ApiResponse.Entity<DiamondsVipInfo>>() {
        }.getType();
        return gson.fromJson(content, type);
    }

    @Override
    public SocketApiResponse<ApiResponse<DiamondsVipInfo>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<DiamondsVipInfo>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> map = new HashMap<String, Object>();
        // An unset user id is still put, as a null value.
        map.put("userId", getUserId());
        return map;
    }

}
