/*
 * Sends a period ID and a user ID under command 4039 and decodes the reply into a PageLikeNew
 * entity. The setters must run before buildContent reads the two private fields. There are no
 * getters, so the values are only read through the content map.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.PageLikeNew;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

public class OneRentActivityCodeApi extends ApiRequestSocketUiCallback<PageLikeNew> {

    private String mPeriodId;// 期次Id
    private String mUserId;// 用户ID

    public OneRentActivityCodeApi(Available available) {
        super(4039, available);
    }

    @Override
    public ApiResponse<PageLikeNew> newApiResponse() {
        return new ApiResponse<PageLikeNew>();
    }

    @Override
    public ApiResponse.Entity<PageLikeNew> parseResponse(String response) throws Exception {
        Gson gson = new Gson();
        // The anonymous TypeToken keeps the generic argument PageLikeNew inside Entity at runtime
        // so Gson can type the payload.
        Type type = new TypeToken<ApiResponse.Entity<PageLikeNew>>() {
        }.getType();
        return gson.fromJson(response, type);
    }

    @Override
    public SocketApiResponse<ApiResponse<PageLikeNew>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<PageLikeNew>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        // Either ID left unset is stored as a null value under its key rather than being omitted.
        Map<String, Object> getParams = new HashMap<String, Object>();
        getParams.put("periodId", mPeriodId);
        getParams.put("userId", mUserId);
        return getParams;
    }

    public void setPeriodId(String mPeriodId) {
        this.mPeriodId = mPeriodId;
    }

    public void setUserId(String mUserId) {
        this.mUserId = mUserId;
    }
}
