/*
 * Builds a socket request that asks for one page of a user's OriginalStockList and parses the
 * reply. The three setters fill fields that buildContent later copies into the request map. The
 * reply text is turned by Gson into an ApiResponse.Entity that wraps an OriginalStockList. The
 * setters must run before buildContent for their values to be sent.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.OriginalStockList;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

public class UserOriginalStockApi extends ApiRequestSocketUiCallback<OriginalStockList> {
    private String mUserId;
    /**
     * Both ints default to 0, so a request built without setPage or setPageSize sends 0 for them.
     */
    private int mPage, mPageSize;

    public UserOriginalStockApi(Available available) {
        // Passes the fixed code 3124 together with the Available to the superclass.
        super(3124, available);
    }

    @Override
    public ApiResponse<OriginalStockList> newApiResponse() {
        return new ApiResponse<OriginalStockList>();
    }

    @Override
    public ApiResponse.Entity<OriginalStockList> parseResponse(String t) throws Exception {
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the full generic type, which a plain class
        // literal would lose to erasure, so Gson can build the nested OriginalStockList and not a
        // bare map.
        Type type = new TypeToken<ApiResponse.Entity<OriginalStockList>>() {
        }.getType();
        ApiResponse.Entity<OriginalStockList> o = gson.fromJson(t, type);
        return o;
    }

    @Override
    public SocketApiResponse<ApiResponse<OriginalStockList>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<OriginalStockList>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userId", mUserId);
        // The page size goes under "rows" and the page under "start". For example, setPage(2) and
        // setPageSize(20) give start=2 and rows=20, sent as given with no offset arithmetic.
        map.put("rows", mPageSize);
        map.put("start", mPage);
        return map;
    }

    public void setUserId(String userId) {
        this.mUserId = userId;
    }

    public void setPage(int page) {
        this.mPage = page;
    }

    public void setPageSize(int pageSize) {
        this.mPageSize = pageSize;
    }
}
