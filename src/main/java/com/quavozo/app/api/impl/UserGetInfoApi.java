/*
 * Asks for the logged-in user's profile over the socket API under command 1503 and parses the JSON
 * reply into a User. Unlike the other requests it takes no id from the caller. buildContent reads
 * the userId from the login user held by the shared MainData instance.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.MainData;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

public class UserGetInfoApi extends ApiRequestSocketUiCallback<User> {
    private static final String USER_ID = "userId";
    /**
     * Fetched once, when the request object is created; the login user itself is looked up again
     * each time content is built.
     */
    private MainData mainData = (MainData) MainData.getInstance();

    public UserGetInfoApi(Available available) {
        super(1503, available);
    }

    @Override
    public ApiResponse<User> newApiResponse() {
        return new ApiResponse<>();
    }

    @Override
    public ApiResponse.Entity<User> parseResponse(String content) throws Exception {
        Gson gson = new Gson();
        // The TypeToken carries the generic type, so the entity's data is built as a User.
        Type type = new TypeToken<ApiResponse.Entity<User>>() {}.getType();
        return gson.fromJson(content, type);
    }

    @Override
    public SocketApiResponse<ApiResponse<User>> newSocketApiResponse() {
        return new SocketApiResponse<>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> map = new HashMap<>();
        map.put("userId", mainData.getUserData().getLoginUser(false).userId);
        return map;
    }
}
