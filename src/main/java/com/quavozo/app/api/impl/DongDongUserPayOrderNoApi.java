/*
 * Asks under command 3181 for an order number, sending a user id and a type string, and reads the
 * reply as a SimpleOrderNoResult. The setters store the two fields and buildContent copies them by
 * direct field access; there are no getters.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.SimpleOrderNoResult;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

/**
 * Gets the order number for a tenant joining the DongDong home membership (command 3181); type is the membership's property type code (HOUSE, VILLADOM, SHOP, OFFICEBUILDING).
 */
public class DongDongUserPayOrderNoApi extends ApiRequestSocketUiCallback<SimpleOrderNoResult> {
    private String userId;
    /**
     * The type string is sent unchanged; this class checks it against no list of codes.
     */
    private String type;

    public DongDongUserPayOrderNoApi(Available available) {
        super(3181, available);
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public ApiResponse<SimpleOrderNoResult> newApiResponse() {
        return new ApiResponse<SimpleOrderNoResult>();
    }

    @Override
    public ApiResponse.Entity<SimpleOrderNoResult> parseResponse(String content) throws Exception {
        // The local Type variable named type hides the String field inside parseResponse, so the
        // field is not involved here.
        Type type = new TypeToken<ApiResponse.Entity<SimpleOrderNoResult>>() {
        }.getType();
        // Gson builds the SimpleOrderNoResult from the captured type; malformed JSON throws, empty
        // text returns null.
        return new Gson().fromJson(content, type);
    }

    @Override
    public SocketApiResponse<ApiResponse<SimpleOrderNoResult>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<SimpleOrderNoResult>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> params = new HashMap<String, Object>();
        // An unset id or type goes into the map as a null value.
        params.put("userId", userId);
        params.put("type", type);
        return params;
    }
}
