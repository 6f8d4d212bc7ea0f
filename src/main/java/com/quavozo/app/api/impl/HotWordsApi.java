/*
 * Requests keyword search suggestions and takes no parameters. buildContent returns an empty map,
 * and the reply is decoded into a map from string keys to lists of SearchAutoCompleteInfo. Request
 * code 3076 is fixed by the constructor.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.SearchAutoCompleteInfo;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import support.vx.lang.Available;

/**
 * Description:房源的关键字检索接口
 */
public class HotWordsApi extends ApiRequestSocketUiCallback<Map<String, List<SearchAutoCompleteInfo>>> {

    public HotWordsApi(Available target) {
        super(3076, target);
    }

    @Override
    protected Map<String, Object> buildContent() {
        // The map is empty but not null, so the request carries no fields.
        Map<String, Object> map = new HashMap<String, Object>();
        return map;
    }

    @Override
    public SocketApiResponse<ApiResponse<Map<String, List<SearchAutoCompleteInfo>>>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<Map<String, List<SearchAutoCompleteInfo>>>>();
    }

    @Override
    public ApiResponse<Map<String, List<SearchAutoCompleteInfo>>> newApiResponse() {
        return new ApiResponse<Map<String, List<SearchAutoCompleteInfo>>>();
    }

    @Override
    public ApiResponse.Entity<Map<String, List<SearchAutoCompleteInfo>>> parseResponse(String content) throws Exception {
        Gson gson = new Gson();
        // The TypeToken captures the nested generic type, so Gson builds SearchAutoCompleteInfo
        // objects inside each list rather than generic maps.
        Type type = new TypeToken<ApiResponse.Entity<Map<String, List<SearchAutoCompleteInfo>>>>() {
        }.getType();
        return (ApiResponse.Entity<Map<String, List<SearchAutoCompleteInfo>>>) gson.fromJson(content, type);
    }
}
