/*
 * Requests a list of House objects and sends no request parameters, since buildContent returns an
 * empty map. Gson decodes the reply into an ApiResponse.Entity<List<House>>.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.House;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import support.vx.lang.Available;

public class DongDongTuiJianHouseApi extends ApiRequestSocketUiCallback<List<House>>{

    public DongDongTuiJianHouseApi(Available available) {
        super(3182,available);
    }

    @Override
    protected Map<String, Object> buildContent() {
        // A new map is made on every call, so changes to one returned map never carry into later
        // requests.
        Map<String, Object> map = new HashMap<String, Object>();
        return map;
    }

    @Override
    public SocketApiResponse<ApiResponse<List<House>>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<List<House>>>();
    }

    @Override
    public ApiResponse<List<House>> newApiResponse() {
        return new ApiResponse<List<House>>();
    }

    @Override
    public ApiResponse.Entity<List<House>> parseResponse(String content) throws Exception {
        Gson gson = new Gson();
        // Without the TypeToken, Gson could not see the House element type and would fill the list
        // with generic map objects instead of House instances.
        Type type = new TypeToken<ApiResponse.Entity<List<House>>>() {
        }.getType();
        return gson.fromJson(content, type);
    }

}
