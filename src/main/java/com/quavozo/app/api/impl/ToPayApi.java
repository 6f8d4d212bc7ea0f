/*
 * Requests a Page of House items for a user, filtered by property type and paged by start and
 * rows, and parses the reply into Page<House>. The command number comes from the constructor, so
 * one class can serve several commands that share these parameters. All four values are strings,
 * read when buildContent runs.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.House;
import com.quavozo.app.api.impl.entity.Page;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

public class ToPayApi extends ApiRequestSocketUiCallback<Page<House>> {
    public String userId;
    public String start;
    public String rows;
    public String propertyType;

    public String getPropertyType() {
        return propertyType;
    }

    public void setPropertyType(String propertyType) {
        this.propertyType = propertyType;
    }

    /**
     * The parameter order here is (available, command), the reverse of the superclass call, so
     * callers must pass the Available first.
     */
    public ToPayApi(Available available, int command) {
        super(command, available);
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

    @Override
    public ApiResponse<Page<House>> newApiResponse() {
        return new ApiResponse<Page<House>>();
    }

    @Override
    public ApiResponse.Entity<Page<House>> parseResponse(String data) throws Exception {
        Gson gson = new Gson();
        // The nested generic Page<House> survives only through the anonymous TypeToken. Without
        // it, Gson would build maps instead of House objects.
        Type type = new TypeToken<ApiResponse.Entity<Page<House>>>() {
        }.getType();
        return gson.fromJson(data, type);
    }

    @Override
    public SocketApiResponse<ApiResponse<Page<House>>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<Page<House>>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        // All four keys are always present, and unset fields are sent as null entries. For
        // example, after setStart("0") and setRows("10") with nothing else set, userId and
        // propertyType map to null.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("start", getStart());
        map.put("rows", getRows());
        map.put("userId", getUserId());
        map.put("propertyType", getPropertyType());
        return map;
    }
}
