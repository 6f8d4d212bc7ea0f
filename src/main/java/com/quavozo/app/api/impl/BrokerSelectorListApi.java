/*
 * Requests one page of houses under command 5023 and reads the reply as a Page of House objects.
 * The caller sets four string fields, buildContent copies them into the body, and parseResponse
 * decodes the reply with a TypeToken that carries both generic levels, Entity and Page.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.Page;
import com.quavozo.app.api.impl.entity.House;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

/**
 * One page of the user's houses of a property type that a broker can be set for; start is the page number from 1 (command 5023, Constant.COMMAND_BROKER_SELECTOR_HOUSE_LIST).
 */
public class BrokerSelectorListApi extends ApiRequestSocketUiCallback<Page<House>> {

    private String userId;
    private String propertyType;
    /**
     * Kept as text, so the caller must format the number itself; setStart(String.valueOf(2)) sends
     * the string "2", not a number.
     */
    private String start;
    /**
     * The page size travels as a string too; nothing here parses it or bounds it.
     */
    private String rows;

    public BrokerSelectorListApi(Available available) {
        super(5023, available);
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPropertyType() {
        return propertyType;
    }

    public void setPropertyType(String propertyType) {
        this.propertyType = propertyType;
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
    public ApiResponse<Page<House>> newApiResponse() {
        return new ApiResponse<Page<House>>();
    }

    @Override
    public ApiResponse.Entity<Page<House>> parseResponse(String content) throws Exception {
        Gson gson = new Gson();
        // Both nested type arguments are kept, so each list element is built as a House and not as
        // a map.
        Type type = new TypeToken<ApiResponse.Entity<Page<House>>>() {
        }.getType();
        // A JSON syntax error is thrown out of parseResponse; null or empty content returns null.
        return gson.fromJson(content, type);
    }

    @Override
    public SocketApiResponse<ApiResponse<Page<House>>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<Page<House>>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        // Unset fields are put as null values; the map holds the four entries regardless.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userId", getUserId());
        map.put("propertyType", getPropertyType());
        map.put("start", getStart());
        map.put("rows", getRows());
        return map;
    }
}
