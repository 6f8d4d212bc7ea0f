/*
 * Requests a list of floor plans as a socket call with code 3050 and parses the JSON reply into a
 * List of HouseModel. The class has no fields, so every request it builds is the same.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.HouseModel;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import support.vx.lang.Available;

/**
 * 房源的户型列表
 *
 */
public class HouseModelListApi extends ApiRequestSocketUiCallback<List<HouseModel>> {

    public HouseModelListApi(Available available) {
        super(3050, available);
    }

    @Override
    public ApiResponse<List<HouseModel>> newApiResponse() {
        return new ApiResponse<List<HouseModel>>();
    }

    @Override
    public ApiResponse.Entity<List<HouseModel>> parseResponse(String content) throws Exception {
        Gson g = new Gson();
        // The TypeToken keeps List<HouseModel> so Gson creates HouseModel elements rather than
        // untyped maps.
        return g.fromJson(content, new TypeToken<ApiResponse.Entity<List<HouseModel>>>() {
        }.getType());
    }

    @Override
    public SocketApiResponse<ApiResponse<List<HouseModel>>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<List<HouseModel>>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        // No parameters are added, so this class always supplies an empty map as its content.
        Map<String, Object> content = new HashMap<String, Object>();
        return content;
    }
}
