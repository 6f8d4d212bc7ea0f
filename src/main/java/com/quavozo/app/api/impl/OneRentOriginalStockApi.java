/*
 * Asks for one page of a user's OriginalStockList under command 3180. The three setters fill the
 * user ID, page and page size. buildContent packs them under "userId", "rows" and "start" each
 * time it runs, and Gson decodes the reply text into an ApiResponse.Entity carrying the list.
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

public class OneRentOriginalStockApi extends ApiRequestSocketUiCallback<OriginalStockList> {

    private int mPage;// 第几页
    /**
     * There is no default page size here, so "rows" is sent as 0 unless setPageSize is called.
     */
    private int mPageSize;// 每页个数
    private String mUserId;// 用户ID

    public OneRentOriginalStockApi(Available available) {
        super(3180, available);
    }

    @Override
    public ApiResponse<OriginalStockList> newApiResponse() {
        return new ApiResponse<OriginalStockList>();
    }

    @Override
    public ApiResponse.Entity<OriginalStockList> parseResponse(String response) throws Exception {
        Gson gson = new Gson();
        // The TypeToken captures Entity<OriginalStockList> at runtime so Gson can build the typed
        // payload instead of a raw map.
        Type type = new TypeToken<ApiResponse.Entity<OriginalStockList>>() {
        }.getType();
        return gson.fromJson(response, type);
    }

    @Override
    public SocketApiResponse<ApiResponse<OriginalStockList>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<OriginalStockList>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        // Page and page size are boxed to Integers, and an unset user ID is stored as a null value
        // under its key.
        Map<String, Object> getParams = new HashMap<String, Object>();
        getParams.put("userId", mUserId);
        getParams.put("rows", mPageSize);
        getParams.put("start", mPage);
        return getParams;
    }

    public void setUserId(String mUserId) {
        this.mUserId = mUserId;
    }

    public void setPageSize(int mPageSize) {
        this.mPageSize = mPageSize;
    }

    public void setPage(int mPage) {
        this.mPage = mPage;
    }
}
