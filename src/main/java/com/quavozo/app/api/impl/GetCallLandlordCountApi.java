/*
 * Asks for a count result tied to the logged-in user and decodes it as SimpleResultNew. The class
 * has no setters; buildContent reads the user id from the shared MainData singleton when it runs.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.MainData;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.SimpleResultNew;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

public class GetCallLandlordCountApi extends ApiRequestSocketUiCallback<SimpleResultNew> {
    /**
     * The singleton is fetched and cast once per request object, but the login user is looked up
     * later, at build time, so a login that changes after construction is still seen.
     */
    private MainData mainData = (MainData) MainData.getInstance();

    public GetCallLandlordCountApi(Available target) {
        super(3155, target);
    }

    @Override
    public ApiResponse<SimpleResultNew> newApiResponse() {
        return new ApiResponse<>();
    }

    @Override
    public ApiResponse.Entity<SimpleResultNew> parseResponse(String content) throws Exception {
        Gson gson = new Gson();
        Type type = new TypeToken<ApiResponse.Entity<SimpleResultNew>>() {
        }.getType();
        return gson.fromJson(content, type);
    }

    @Override
    public SocketApiResponse<ApiResponse<SimpleResultNew>> newSocketApiResponse() {
        return new SocketApiResponse<>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> map = new HashMap<>();
        User user = mainData.getUserData().getLoginUser(false);
        // When getLoginUser(false) returns null, the request is still built, carrying an empty
        // string instead of an id.
        map.put("userId", user == null ? "" : user.userId);
        return map;
    }
}
