/*
 * Requests news entries with paging and a type filter and decodes the reply into an
 * ApiResponse.Entity of News. The four request values are public strings that can be written
 * directly or through setters. buildContent sends all four keys as they stand.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.News;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

public class NewsApi extends ApiRequestSocketUiCallback<News> {

    public NewsApi(Available available) {
        super(3091, available);
    }

    /**
     * Public fields, so code may assign them without the setters; buildContent reads them through
     * the getters either way, so both paths reach the body.
     */
    public String start;
    public String type;
    public String isWithIndex;
    public String rows;

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getIsWithIndex() {
        return isWithIndex;
    }

    public void setIsWithIndex(String isWithIndex) {
        this.isWithIndex = isWithIndex;
    }

    public String getRows() {
        return rows;
    }

    public void setRows(String rows) {
        this.rows = rows;
    }

    @Override
    public ApiResponse<News> newApiResponse() {
        return new ApiResponse<News>();
    }

    @Override
    public ApiResponse.Entity<News> parseResponse(String jsonString) throws Exception {
        Gson gson = new Gson();
        // The TypeToken gives Gson the full ApiResponse.Entity<News> type; a new Gson instance is
        // built per parse.
        Type resultType = new TypeToken<ApiResponse.Entity<News>>() {
        }.getType();

        return gson.fromJson(jsonString, resultType);
    }

    @Override
    public SocketApiResponse<ApiResponse<News>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<News>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> body = new HashMap<String, Object>();

        // No key is skipped, and values go through as strings, for example start "0" and rows
        // "20"; a field never set is sent as null.
        body.put("isWithIndex", getIsWithIndex());
        body.put("rows", getRows());
        body.put("start", getStart());
        body.put("type", getType());

        return body;

    }

}
