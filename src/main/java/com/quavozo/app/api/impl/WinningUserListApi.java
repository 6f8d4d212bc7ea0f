/*
 * Requests a page of WinningUser entries over the socket request path and parses the reply into a
 * list. The start and rows fields are the whole request content. The reply is decoded by Gson into
 * an ApiResponse.Entity wrapping a List of WinningUser.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.WinningUser;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import support.vx.lang.Available;

public class WinningUserListApi extends ApiRequestSocketUiCallback<List<WinningUser>> {

    /**
     * Both paging values are Strings here and are sent as text, whatever the caller puts in.
     */
    private String start;
    private String rows;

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

    public WinningUserListApi(Available available) {
        // Passes the fixed code 3078 together with the Available to the superclass.
        super(3078, available);
    }

    @Override
    public ApiResponse<List<WinningUser>> newApiResponse() {
        return new ApiResponse<List<WinningUser>>();
    }

    @Override
    public ApiResponse.Entity<List<WinningUser>> parseResponse(String s) throws Exception {
        Gson gson = new Gson();
        // Without the element type captured by this TypeToken, Gson would fill the list with
        // generic maps instead of WinningUser objects.
        Type type = new TypeToken<ApiResponse.Entity<List<WinningUser>>>() {
        }.getType();
        ApiResponse.Entity<List<WinningUser>> o = gson.fromJson(s, type);
        return o;
    }

    @Override
    public SocketApiResponse<ApiResponse<List<WinningUser>>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<List<WinningUser>>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> map = new HashMap<String, Object>();
        // Both keys are always put, so paging values that were never set are sent as null.
        map.put("start", getStart());
        map.put("rows", getRows());
        return map;
    }
}
