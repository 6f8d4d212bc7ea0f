/*
 * Requests a page of FigthRent items over socket command 3130, carrying a keyword, a city id and
 * two union type fields, and decodes the reply into Page<FigthRent>. Each of the six filter and
 * paging values is a String stored by a setter. buildContent copies each one into the request map
 * under its own field name, with no defaults or checks. parseResponse rebuilds the nested Page
 * type from JSON through Gson and a TypeToken, while newApiResponse and newSocketApiResponse
 * return empty holders of the matching generic types.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.FigthRent;
import com.quavozo.app.api.impl.entity.Page;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

/**
 * 拼租列表
 */
public class FightRentListApi extends ApiRequestSocketUiCallback<Page<FigthRent>> {

    /**
     * All six fields start as null; a filter left unset is still sent, as a null value under its
     * key.
     */
    private String keyword;
    private String rows;
    private String start;
    private String cityId;
    private String unionUserType;
    private String unionType;

    public FightRentListApi(Available available) {
        super(3130, available);
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getRows() {
        return rows;
    }

    public void setRows(String rows) {
        this.rows = rows;
    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getCityId() {
        return cityId;
    }

    public String getUnionUserType() {
        return unionUserType;
    }

    public String getUnionType() {
        return unionType;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public void setUnionUserType(String unionUserType) {
        this.unionUserType = unionUserType;
    }

    public void setUnionType(String unionType) {
        this.unionType = unionType;
    }

    @Override
    public ApiResponse<Page<FigthRent>> newApiResponse() {
        return new ApiResponse<Page<FigthRent>>();
    }

    @Override
    public ApiResponse.Entity<Page<FigthRent>> parseResponse(String content)
            throws Exception {
        Gson gson = new Gson();
        Type type = new TypeToken<ApiResponse.Entity<Page<FigthRent>>>() {
        }.getType();
        return gson.fromJson(content, type);
    }

    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> map = new HashMap<String, Object>();
        // HashMap keeps no insertion order, so the order of the puts here carries no meaning.
        map.put("rows", getRows());
        map.put("start", getStart());
        map.put("keyword", getKeyword());
        map.put("cityId", getCityId());
        map.put("unionUserType", getUnionUserType());
        map.put("unionType", getUnionType());
        return map;
    }

    @Override
    public SocketApiResponse<ApiResponse<Page<FigthRent>>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<Page<FigthRent>>>();
    }

}
