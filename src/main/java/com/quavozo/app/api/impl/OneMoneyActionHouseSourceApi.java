/*
 * Sends a paged query keyed by user id and turns the reply into a Page of
 * OneMoneyActionHouseSource. The caller fills three String fields through setters, and
 * buildContent copies them verbatim into a new parameter map on each call. The default command
 * number is 3177, and a second constructor takes another. parseResponse decodes the reply with
 * Gson against the full generic entity type.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.OneMoneyActionHouseSource;
import com.quavozo.app.api.impl.entity.Page;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

public class OneMoneyActionHouseSourceApi extends ApiRequestSocketUiCallback<Page<OneMoneyActionHouseSource>> {

    private String userId;
    /**
     * rows and start are kept as Strings, so the caller does any number formatting. For example,
     * setStart("1") sends the text "1" rather than an integer.
     */
    private String rows;
    private String start;

    public OneMoneyActionHouseSourceApi(Available avaliable) {
        super(3177, avaliable);

    }

    /**
     * Lets a caller reuse this parameter set and response type under another command number.
     */
    public OneMoneyActionHouseSourceApi(Available avaliable, int commandId) {
        super(commandId, avaliable);

    }


    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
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
    public ApiResponse<Page<OneMoneyActionHouseSource>> newApiResponse() {
        return new ApiResponse<Page<OneMoneyActionHouseSource>>();
    }

    @Override
    public ApiResponse.Entity<Page<OneMoneyActionHouseSource>> parseResponse(String content) throws Exception {
        Gson gson = new Gson();
        // The TypeToken subclass captures the nested generic type, so Gson knows the element type
        // of the page.
        Type type = new TypeToken<ApiResponse.Entity<Page<OneMoneyActionHouseSource>>>() {
        }.getType();
        return gson.fromJson(content, type);
    }

    @Override
    public SocketApiResponse<ApiResponse<Page<OneMoneyActionHouseSource>>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<Page<OneMoneyActionHouseSource>>>();
    }


    @Override
    protected Map<String, Object> buildContent() {
        // All three keys are always present. A field that was never set goes in as a null value,
        // which HashMap accepts.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("rows", getRows());
        map.put("start", getStart());
        map.put("userId", getUserId());
        return map;
    }

}
