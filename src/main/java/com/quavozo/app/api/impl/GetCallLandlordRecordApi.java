/*
 * Loads one page of records for the logged-in user, filtered by a property type, as a PageList of
 * CallLandlordRecord. Callers set the page, page size and property type before the request is
 * built. buildContent then combines them with the user id read from the MainData singleton, and
 * parseResponse decodes the reply with Gson.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.MainData;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.CallLandlordRecord;
import com.quavozo.app.api.impl.entity.PageList;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

public class GetCallLandlordRecordApi extends ApiRequestSocketUiCallback<PageList<CallLandlordRecord>> {
    /**
     * The page number is sent under the key "start"; both paging ints default to 0 when not set.
     */
    private int mPage;
    private int mPageSize;
    private MainData mainData = (MainData) MainData.getInstance();
    /**
     * Sent as a string under "propertyType", and is null when never set.
     */
    private String propertyType;

    public GetCallLandlordRecordApi(Available target) {
        super(3156, target);
    }

    public String getPropertyType() {
        return propertyType;
    }

    public void setPropertyType(String propertyType) {
        this.propertyType = propertyType;
    }

    @Override
    public ApiResponse<PageList<CallLandlordRecord>> newApiResponse() {
        return new ApiResponse<>();
    }

    @Override
    public ApiResponse.Entity<PageList<CallLandlordRecord>> parseResponse(String content) throws Exception {
        Gson gson = new Gson();
        Type type = new TypeToken<ApiResponse.Entity<PageList<CallLandlordRecord>>>() {
        }.getType();
        return gson.fromJson(content, type);
    }

    @Override
    public SocketApiResponse<ApiResponse<PageList<CallLandlordRecord>>> newSocketApiResponse() {
        return new SocketApiResponse<>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> map = new HashMap<>();
        // The login user must be present, or dereferencing the result of getLoginUser(false)
        // throws NullPointerException.
        map.put("userId", mainData.getUserData().getLoginUser(false).userId);
        map.put("start", mPage);
        // The page size goes out under the key "rows".
        map.put("rows", mPageSize);
        map.put("propertyType", getPropertyType());
        return map;
    }

    public void setPage(int mPage) {
        this.mPage = mPage;
    }

    public void setPageSize(int mPageSize) {
        this.mPageSize = mPageSize;
    }
}
