/*
 * Requests SpecialComment data under command 3093, selected by a source type and paged by start
 * and rows. The paging values are strings, so a caller holding ints must convert them first, for
 * example setStart(String.valueOf(0)) and setRows("20"). All three fields are read when
 * buildContent runs.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.SpecialComment;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

public class SpecialCommentApi extends ApiRequestSocketUiCallback<SpecialComment> {

    private String sourceType;

    private String start;

    private String rows;

    public SpecialCommentApi(Available available) {
        super(3093, available);
    }

    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getRows() {
        return rows;
    }

    public void setRows(String rows) {
        this.rows = rows;
    }

    @Override
    public ApiResponse<SpecialComment> newApiResponse() {
        return new ApiResponse<SpecialComment>();
    }

    @Override
    public ApiResponse.Entity<SpecialComment> parseResponse(String data) throws Exception {
        Gson gson = new Gson();
        // The anonymous TypeToken carries SpecialComment as the entity's type argument. Gson
        // returns null for a null or empty reply instead of throwing.
        Type type = new TypeToken<ApiResponse.Entity<SpecialComment>>() {
        }.getType();
        return gson.fromJson(data, type);
    }

    @Override
    public SocketApiResponse<ApiResponse<SpecialComment>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<SpecialComment>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        // All three keys are always present, and any that was never set maps to null.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("sourceType", getSourceType());
        map.put("start", getStart());
        map.put("rows", getRows());
        return map;
    }
}
