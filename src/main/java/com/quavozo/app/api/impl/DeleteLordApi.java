/*
 * Builds a request that sends a user id and a list of string ids under "idList", and decodes the
 * reply into a SimpleResultNew. The fields are plain holders that buildContent reads, so they must
 * be set before the request content is built. The factory overrides return new empty response
 * objects for the superclass to fill.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.SimpleResultNew;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import support.vx.lang.Available;

public class DeleteLordApi extends ApiRequestSocketUiCallback<SimpleResultNew>{

    private List<String> idListStrings;

    public List<String> getIdListStrings() {
        return idListStrings;
    }

    public void setIdListStrings(List<String> idListStrings) {
        this.idListStrings = idListStrings;
    }
    public DeleteLordApi(Available available) {
        super(3202, available);
    }

    private String userId;
    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public ApiResponse<SimpleResultNew> newApiResponse() {
        return new ApiResponse<SimpleResultNew>();
    }

    @Override
    public ApiResponse.Entity<SimpleResultNew> parseResponse(String content) throws Exception {
        // The TypeToken subclass captures the full generic type, so Gson can build a
        // SimpleResultNew inside the Entity; malformed JSON throws and reaches the caller through
        // the throws clause.
        Gson gson = new Gson();
        Type type = new TypeToken<ApiResponse.Entity<SimpleResultNew>>() {
        }.getType();
        return gson.fromJson(content, type);
    }

    @Override
    public SocketApiResponse<ApiResponse<SimpleResultNew>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<SimpleResultNew>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> map = new HashMap<String, Object>();
        // Both keys are always present, and an unset field is stored as a null value, which
        // HashMap permits.
        map.put("userId",getUserId());
        map.put("idList",getIdListStrings());
        return map;
    }

}
