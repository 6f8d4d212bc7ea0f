/*
 * Requests a user's membership duration and list for one membership type as command 9250 and
 * decodes the reply as an ApiResponse.Entity of UserVipDurationInfoAndList. The two setters fill
 * the fields that buildContent copies into a new map, and parseResponse uses Gson with a
 * TypeToken.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.UserVipDurationInfoAndList;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

/**
 * The user's membership duration with its certificate list; type "1" VIP, "2" landlord member,
 * "3" diamond VIP (command 9250).
 */
public class SelectUserVipDurationAndListApi extends ApiRequestSocketUiCallback<UserVipDurationInfoAndList> {

    private String userId;
    /**
     * The membership type is a string sent as given, for example "1"; this class accepts any
     * value, including null.
     */
    private String type;

    public SelectUserVipDurationAndListApi(Available available) {
        super(9250, available);
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public ApiResponse<UserVipDurationInfoAndList> newApiResponse() {
        return new ApiResponse<UserVipDurationInfoAndList>();
    }

    @Override
    public ApiResponse.Entity<UserVipDurationInfoAndList> parseResponse(String content) throws Exception {
        // Inside this method the local variable type hides the field of the same name, so it
        // refers to the reflected Gson type here, not to the membership type.
        Type type = new TypeToken<ApiResponse.Entity<UserVipDurationInfoAndList>>() {
        }.getType();
        return new Gson().fromJson(content, type);
    }

    @Override
    public SocketApiResponse<ApiResponse<UserVipDurationInfoAndList>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<UserVipDurationInfoAndList>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", userId);
        // Here type is the field again, because buildContent declares no local of that name.
        params.put("type", type);
        return params;
    }
}
