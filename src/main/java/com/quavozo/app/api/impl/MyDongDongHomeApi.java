/*
 * Requests one page of tenant entries for a user, filtered by property type. Paging is given as
 * the strings rows and start, and buildContent copies these and the two other fields into the body
 * unchanged. parseResponse decodes the reply as an ApiResponse.Entity of
 * Page<MyDongDongHomeTenant>. A second constructor lets the same body and parsing go out under a
 * number the caller chooses.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.MyDongDongHomeTenant;
import com.quavozo.app.api.impl.entity.Page;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

public class MyDongDongHomeApi extends ApiRequestSocketUiCallback<Page<MyDongDongHomeTenant>> {

    /**
     * Paging values are kept as strings and sent as they are, for example rows "10" and start "0";
     * no parsing or range check happens here.
     */
    private String rows;
    private String start;
    private String userId;
    private String propertyType;

    public MyDongDongHomeApi(Available available) {
        // Number used when the caller gives none.
        super(3183, available);
    }

    /**
     * Takes the number from the caller, so the same body and reply type can serve another request;
     * everything else matches the one-argument constructor.
     */
    public MyDongDongHomeApi(Available available, int commandId) {
        super(commandId, available);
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

    public String getPropertyType() {
        return propertyType;
    }

    public void setPropertyType(String propertyType) {
        this.propertyType = propertyType;
    }

    @Override
    public ApiResponse<Page<MyDongDongHomeTenant>> newApiResponse() {
        return new ApiResponse<Page<MyDongDongHomeTenant>>();
    }

    @Override
    public ApiResponse.Entity<Page<MyDongDongHomeTenant>> parseResponse(String jsonString) throws Exception {
        Gson gson = new Gson();
        // The nested generic Page<MyDongDongHomeTenant> needs the TypeToken so that Gson knows the
        // element type inside the page.
        Type resultType = new TypeToken<ApiResponse.Entity<Page<MyDongDongHomeTenant>>>() {
        }.getType();

        return gson.fromJson(jsonString, resultType);
    }

    @Override
    public SocketApiResponse<ApiResponse<Page<MyDongDongHomeTenant>>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<Page<MyDongDongHomeTenant>>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> body = new HashMap<String, Object>();
        // All four keys are always present; unset fields go out as null values.
        body.put("rows", getRows());
        body.put("start", getStart());
        body.put("userId", getUserId());
        body.put("propertyType", getPropertyType());

        return body;

    }

}
