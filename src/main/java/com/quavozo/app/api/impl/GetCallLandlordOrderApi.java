/*
 * Creates an order for the logged-in user with a caller-set integer amount and decodes the reply
 * into a SimpleOrderNoResult. Request code 3153 is fixed by the constructor, and the user id is
 * read from the MainData singleton at build time.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.MainData;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.SimpleOrderNoResult;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

public class GetCallLandlordOrderApi extends ApiRequestSocketUiCallback<SimpleOrderNoResult> {
    /**
     * Defaults to 0 until setAmount is called, and is sent as an int rather than a string.
     */
    private int mAmount;
    private MainData mainData = (MainData) MainData.getInstance();

    public GetCallLandlordOrderApi(Available target) {
        super(3153, target);
    }

    @Override
    public ApiResponse<SimpleOrderNoResult> newApiResponse() {
        return new ApiResponse<>();
    }

    @Override
    public ApiResponse.Entity<SimpleOrderNoResult> parseResponse(String content) throws Exception {
        Gson gson = new Gson();
        Type type = new TypeToken<ApiResponse.Entity<SimpleOrderNoResult>>() {
        }.getType();
        return gson.fromJson(content, type);
    }

    @Override
    public SocketApiResponse<ApiResponse<SimpleOrderNoResult>> newSocketApiResponse() {
        return new SocketApiResponse<>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> map = new HashMap<>();
        // Precondition: a login user must exist. The result of getLoginUser(false) is dereferenced
        // directly, so a null here throws NullPointerException out of buildContent.
        map.put("userId", mainData.getUserData().getLoginUser(false).userId);
        map.put("amount", mAmount);
        return map;
    }

    public void setAmount(int mAmount) {
        this.mAmount = mAmount;
    }
}
