/*
 * Requests a RichUserAccount with code 4011 for one user id, with a withTradeQuery flag sent
 * alongside it. buildContent maps both values, and parseResponse decodes the reply JSON through
 * Gson into ApiResponse.Entity<RichUserAccount>. newApiResponse and newSocketApiResponse give
 * empty holders of the same generic type.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.RichUserAccount;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

public class RichUserAccountApi extends ApiRequestSocketUiCallback<RichUserAccount> {
    private String userId;
    /**
     * Defaults to false, so the flag is sent as false unless setWithTradeQuery(true) is called
     * first.
     */
    private boolean withTradeQuery;

    public RichUserAccountApi(Available available) {
        super(4011, available);
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public boolean isWithTradeQuery() {
        return withTradeQuery;
    }

    public void setWithTradeQuery(boolean withTradeQuery) {
        this.withTradeQuery = withTradeQuery;
    }

    @Override
    public ApiResponse<RichUserAccount> newApiResponse() {
        return new ApiResponse<RichUserAccount>();
    }

    @Override
    public ApiResponse.Entity<RichUserAccount> parseResponse(String jsonStr) throws Exception {
        Gson gson = new Gson();
        // The TypeToken subclass keeps the full generic type so Gson builds a RichUserAccount
        // rather than a map.
        Type type = new TypeToken<ApiResponse.Entity<RichUserAccount>>() {
        }.getType();
        ApiResponse.Entity<RichUserAccount> groups = (ApiResponse.Entity<RichUserAccount>) gson.fromJson(jsonStr, type);
        return groups;
    }

    @Override
    public SocketApiResponse<ApiResponse<RichUserAccount>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<RichUserAccount>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> content = new HashMap<String, Object>();
        content.put("userId", getUserId());
        // The boolean is autoboxed to a Boolean in the map, next to the String user id.
        content.put("withTradeQuery", isWithTradeQuery());
        return content;
    }
}
