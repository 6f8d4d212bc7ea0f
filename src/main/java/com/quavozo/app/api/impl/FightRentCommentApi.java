/*
 * Fetches one page of comments for a union rent over the socket request base class and decodes
 * them into a Page of SpecialCommentInfo. The union rent id, start and rows are set as Strings and
 * passed unchanged by buildContent, so paging values are never parsed or checked here.
 * parseResponse then uses Gson with a TypeToken to rebuild the nested generic Page type.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.Page;
import com.quavozo.app.api.impl.entity.SpecialCommentInfo;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

/**
 *拼租列表 拿到拼租评论
 */
public class FightRentCommentApi extends ApiRequestSocketUiCallback<Page<SpecialCommentInfo>> {
    private String unionRentId;
    /**
     * Start offset and page size are kept as text and sent as given, or as null when not set.
     */
    private String start;
    private String rows;

    public FightRentCommentApi(Available available) {
        super(3138, available);
    }

    public String getUnionRentId() {
        return unionRentId;
    }

    public void setUnionRentId(String unionRentId) {
        this.unionRentId = unionRentId;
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
    public ApiResponse<Page<SpecialCommentInfo>> newApiResponse() {
        return new ApiResponse<Page<SpecialCommentInfo>>();
    }

    @Override
    public ApiResponse.Entity<Page<SpecialCommentInfo>> parseResponse(String content) throws Exception {
        Gson gson = new Gson();
        // The TypeToken has to spell out Page<SpecialCommentInfo> in full; with a raw type Gson
        // would not know the element class of the page.
        Type type = new TypeToken<ApiResponse.Entity<Page<SpecialCommentInfo>>>() {
        }.getType();
        return gson.fromJson(content, type);
    }

    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("unionRentId", getUnionRentId());
        map.put("start", getStart());
        map.put("rows", getRows());
        return map;
    }

    @Override
    public SocketApiResponse<ApiResponse<Page<SpecialCommentInfo>>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<Page<SpecialCommentInfo>>>();
    }
}
