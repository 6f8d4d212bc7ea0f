/*
 * Requests a page of DemandNew items, sending only the two paging values rows and start, and
 * decodes the reply into a Page<DemandNew>. Both values are strings set before buildContent runs.
 * A TypeToken keeps the nested generic type available to Gson.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.DemandNew;
import com.quavozo.app.api.impl.entity.Page;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

public class DemandNewApi extends ApiRequestSocketUiCallback<Page<DemandNew>> {
    public DemandNewApi(Available available) {
        super(4014, available);
    }

    @Override
    public ApiResponse<Page<DemandNew>> newApiResponse() {
        return new ApiResponse<Page<DemandNew>>();
    }

    @Override
    public ApiResponse.Entity<Page<DemandNew>> parseResponse(String content) throws Exception {
        Gson gson = new Gson();
        Type type = new TypeToken<ApiResponse.Entity<Page<DemandNew>>>() {
        }.getType();
        return gson.fromJson(content, type);
    }

    @Override
    public SocketApiResponse<ApiResponse<Page<DemandNew>>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<Page<DemandNew>>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> map = new HashMap<>();
        // Example: setRows("20") and setStart("0") produce {rows=20, start=0}; the values stay
        // strings and get no numeric check here.
        map.put("rows", getRows());
        map.put("start",getStart());
        return map;
    }

    /**
     * These fields are declared after buildContent but, like any instance field, hold null until
     * the setters run.
     */
    private String rows;
    private String start;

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
}
