/*
 * Fetches a page of published short-rent houses, filtered by a keyword. The caller sets the
 * keyword and the paging values, buildContent sends all three, and the reply is parsed into a Page
 * of ShortRentHouse items.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.Page;
import com.quavozo.app.api.impl.entity.ShortRentHouse;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

/**
 * 获取发布房源的列表
 */

public class ShortRentHouseListApi extends ApiRequestSocketUiCallback<Page<ShortRentHouse>> {


    /**
     * All three values are kept and sent as strings, with no numeric check in this class. A value
     * such as "abc" for rows reaches the map unchanged.
     */
    private String keyword;//房东手机号
    private String rows;
    private String start;


    public ShortRentHouseListApi(Available available) {
        super(6121, available);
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


    @Override
    public ApiResponse<Page<ShortRentHouse>> newApiResponse() {
        return new ApiResponse<Page<ShortRentHouse>>();
    }

    @Override
    public ApiResponse.Entity<Page<ShortRentHouse>> parseResponse(String responseBody) throws Exception {
        Gson gson = new Gson();
        // The nested generic type, an Entity of a Page of ShortRentHouse, must be captured in full
        // so that Gson builds typed house items inside the page.
        Type entityType = new TypeToken<ApiResponse.Entity<Page<ShortRentHouse>>>() {
        }.getType();
        return gson.fromJson(responseBody, entityType);
    }

    @Override
    public SocketApiResponse<ApiResponse<Page<ShortRentHouse>>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<Page<ShortRentHouse>>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> content = new HashMap<String, Object>();
        // The three keys are always present. Any value not set through its setter goes in as null.
        content.put("rows", getRows());
        content.put("start", getStart());
        content.put("keyword", getKeyword());



        return content;
    }
}
