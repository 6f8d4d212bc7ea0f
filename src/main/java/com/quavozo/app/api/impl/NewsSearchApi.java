/*
 * Searches news by keyword with paging. It sends keyword, start and rows as strings and decodes
 * the reply through Gson into an ApiResponse.Entity of NewsSearch.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.NewsSearch;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

public class NewsSearchApi extends ApiRequestSocketUiCallback<NewsSearch> {

    public NewsSearchApi(Available available) {
        super(3104, available);
    }

    /**
     * Public fields, so they can be set directly or through the setters; buildContent reads them
     * through the getters either way.
     */
    public String start;
    public String keyword;

    public String rows;

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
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

    @Override
    public ApiResponse<NewsSearch> newApiResponse() {
        return new ApiResponse<NewsSearch>();
    }

    @Override
    public ApiResponse.Entity<NewsSearch> parseResponse(String jsonString) throws Exception {
        Gson gson = new Gson();
        // The TypeToken keeps ApiResponse.Entity<NewsSearch> intact for Gson at runtime.
        Type resultType = new TypeToken<ApiResponse.Entity<NewsSearch>>() {
        }.getType();

        return gson.fromJson(jsonString, resultType);
    }

    @Override
    public SocketApiResponse<ApiResponse<NewsSearch>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<NewsSearch>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> body = new HashMap<String, Object>();

        // All three keys are always present; the keyword passes through as given, with no trimming
        // or empty check here, and unset values go out as null.
        body.put("rows", getRows());
        body.put("start", getStart());
        body.put("keyword", getKeyword());

        return body;

    }

}
