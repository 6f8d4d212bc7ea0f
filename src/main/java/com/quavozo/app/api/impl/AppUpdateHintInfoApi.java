/*
 * Fetches the app update hint over socket command 6035 with an empty request body and decodes the
 * JSON reply into AppUpdateHintInfo through Gson. There are no fields to set, so an instance is
 * ready to send as soon as it is built; newApiResponse and newSocketApiResponse only supply empty
 * holders of the matching generic types.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.AppUpdateHintInfo;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

public class AppUpdateHintInfoApi extends ApiRequestSocketUiCallback<AppUpdateHintInfo> {

    public AppUpdateHintInfoApi(Available available) {
        super(6035, available);
    }

    @Override
    public ApiResponse<AppUpdateHintInfo> newApiResponse() {
        return new ApiResponse<AppUpdateHintInfo>();
    }

    @Override
    public ApiResponse.Entity<AppUpdateHintInfo> parseResponse(String content) throws Exception {
        Gson gson = new Gson();
        // The anonymous TypeToken keeps AppUpdateHintInfo as the type argument of Entity despite
        // erasure.
        Type type = new TypeToken<ApiResponse.Entity<AppUpdateHintInfo>>() {
        }.getType();
        ApiResponse.Entity<AppUpdateHintInfo> t = gson.fromJson(content, type);
        return t;
    }

    @Override
    public SocketApiResponse<ApiResponse<AppUpdateHintInfo>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<AppUpdateHintInfo>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        // No parameters are needed, so an empty map is returned on each call.
        Map<String, Object> map = new HashMap<String, Object>();
        return map;
    }
}
