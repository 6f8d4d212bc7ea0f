/*
 * Requests a list of FightUserParent entries for one union rent over socket command 3135, paged by
 * String start and rows values, and decodes the reply into List<FightUserParent>. buildContent
 * copies the three set fields into a map. parseResponse uses Gson with a TypeToken so the list's
 * element type survives erasure.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.FightUserParent;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import support.vx.lang.Available;

/**
 * 查询父团员
 */
public class FightUserParentApi extends ApiRequestSocketUiCallback<List<FightUserParent>> {
    private String unionRentId;
    /**
     * Page size and offset are sent as text exactly as set, or as null if the caller did not set
     * them.
     */
    private String rows;
    private String start;

    public FightUserParentApi(Available available) {
        super(3135, available);
    }

    public String getUnionRentId() {
        return unionRentId;
    }

    public void setUnionRentId(String unionRentId) {
        this.unionRentId = unionRentId;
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
    protected Map<String, Object> buildContent() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("unionRentId", getUnionRentId());
        map.put("rows", getRows());
        map.put("start", getStart());
        return map;
    }

    @Override
    public SocketApiResponse<ApiResponse<List<FightUserParent>>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<List<FightUserParent>>>();
    }

    @Override
    public ApiResponse<List<FightUserParent>> newApiResponse() {
        return new ApiResponse<List<FightUserParent>>();
    }

    @Override
    public ApiResponse.Entity<List<FightUserParent>> parseResponse(String content) throws Exception {
        Gson gson = new Gson();
        Type type = new TypeToken<ApiResponse.Entity<List<FightUserParent>>>(){}.getType();
        // The entity payload is a bare list here, whereas the comment and rent list requests
        // decode into a Page.
        return gson.fromJson(content,type);
    }
}
