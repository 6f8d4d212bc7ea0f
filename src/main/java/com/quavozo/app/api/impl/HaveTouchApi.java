/*
 * Fetches a page of records as a Page of CallLandlordRecord, using a request code the caller
 * chooses at construction. The paging values are kept as strings and, like the user id, are set
 * from outside. buildContent then packs them into the map along with the type field.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.CallLandlordRecord;
import com.quavozo.app.api.impl.entity.Page;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

public class HaveTouchApi extends ApiRequestSocketUiCallback<Page<CallLandlordRecord>> {

    /**
     * These fields are public and also have setters, so either route sets the values that
     * buildContent reads.
     */
    public String userId;
    public String start;
    public String rows;
    public int type; // 租房与一元租房请求区分

    /**
     * The type argument goes only to the superclass as the request code; the type field is not
     * assigned here and stays 0 until setType is called.
     */
    public HaveTouchApi(Available target, int type) {
        super(type, target);
    }

    public String getUserId() {
        return userId;
    }

    public String getStart() {
        return start;
    }

    public String getRows() {
        return rows;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public void setRows(String rows) {
        this.rows = rows;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public ApiResponse<Page<CallLandlordRecord>> newApiResponse() {
        return new ApiResponse<>();
    }

    @Override
    public ApiResponse.Entity<Page<CallLandlordRecord>> parseResponse(String content) throws Exception {
        Gson gson = new Gson();
        // Inside this method, the local Type variable named type shadows the int field.
        Type type = new TypeToken<ApiResponse.Entity<Page<CallLandlordRecord>>>() {
        }.getType();
        return gson.fromJson(content, type);
    }

    @Override
    public SocketApiResponse<ApiResponse<Page<CallLandlordRecord>>> newSocketApiResponse() {
        return new SocketApiResponse<>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userId", userId);
        map.put("start", start);
        map.put("rows", rows);
        // Sends the field, not the constructor argument: new HaveTouchApi(target, 3156) without
        // setType sends propertyType 0 while using request code 3156.
        map.put("propertyType", type);
        return map;
    }
}
