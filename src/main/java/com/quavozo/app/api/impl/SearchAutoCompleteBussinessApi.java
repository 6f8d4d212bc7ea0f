/*
 * Sends socket request 3021 with only a city name, keyword and quick-search flag, and parses the
 * JSON reply into ApiResponse.Entity<SearchAutoComplete>, the same result type as request 3012.
 * Callers set the three fields before the request is built, because buildContent copies them into
 * the payload at that moment.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.SearchAutoComplete;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

// 3021 自动补全商圈

public class SearchAutoCompleteBussinessApi extends ApiRequestSocketUiCallback<SearchAutoComplete> {
    //城市名称
    private String cityName;
    //关键字
    private String keyword;
    //是否快速搜索
    private boolean miniQuery;

    /**
     * Only one constructor, so the request number is always 3021.
     */
    public SearchAutoCompleteBussinessApi(Available available) {
        super(3021, available);
    }

    /**
     * @return 当前所在城市名称
     */
    public String getCityName() {
        return cityName;
    }

    /**
     * 设置当前所在城市名称
     *
     * @param cityName
     */
    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    /**
     * @return 关键字
     */
    public String getKeyword() {
        return keyword;
    }

    /**
     * 设置关键字
     *
     * @param keyword
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * @return 是否快速查询
     */
    public boolean isMiniQuery() {
        return miniQuery;
    }

    /**
     * 设置是否是快速查询
     *
     * @param miniQuery
     */
    public void setMiniQuery(boolean miniQuery) {
        this.miniQuery = miniQuery;
    }


    @Override
    public ApiResponse<SearchAutoComplete> newApiResponse() {
        return new ApiResponse<SearchAutoComplete>();
    }

    @Override
    public ApiResponse.Entity<SearchAutoComplete> parseResponse(String response) throws Exception {
        Gson gson = new Gson();
        // The TypeToken subclass keeps the full generic type so Gson builds SearchAutoComplete
        // entities, not untyped maps.
        Type type = new TypeToken<ApiResponse.Entity<SearchAutoComplete>>() {
        }.getType();
        return gson.fromJson(response, type);
    }

    @Override
    public SocketApiResponse<ApiResponse<SearchAutoComplete>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<SearchAutoComplete>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        // Always three keys; a String left unset goes in as null. Example: setKeyword("abc") alone
        // gives cityName null, keyword "abc", miniQuery false.
        Map<String, Object> dataMap = new HashMap<String, Object>();
        dataMap.put("cityName", getCityName());
        dataMap.put("keyword", getKeyword());
        dataMap.put("miniQuery", isMiniQuery());
        return dataMap;
    }

}
