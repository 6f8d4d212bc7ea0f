/*
 * Builds the request for command 6103 and decodes its reply into a list of ShortHouseLable. The
 * caller picks the label kind with setType, and buildContent sends that kind under the key "type".
 * newApiResponse and newSocketApiResponse give the base class empty holders typed for the list,
 * and parseResponse fills the entity from the reply JSON with Gson.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.ShortHouseLable;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import support.vx.lang.Available;

/**
 * The labels a short-rent house can carry, of one kind (command 6103).
 */
public class ShortRentHouseLableApi extends ApiRequestSocketUiCallback<List<ShortHouseLable>> {

    /**
     * Holds null until setType is called, and in that case buildContent puts a null value under
     * "type".
     */
    private String type;

    public ShortRentHouseLableApi(Available available) {
        super(6103, available);
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public ApiResponse<List<ShortHouseLable>> newApiResponse() {
        return new ApiResponse<List<ShortHouseLable>>();
    }

    @Override
    public ApiResponse.Entity<List<ShortHouseLable>> parseResponse(String content) throws Exception {
        // This local variable hides the field of the same name, so inside this method "type" is
        // the Gson Type and not the label kind. The anonymous TypeToken subclass keeps the full
        // nested generic type, which lets Gson build ShortHouseLable elements instead of untyped
        // maps.
        Type type = new TypeToken<ApiResponse.Entity<List<ShortHouseLable>>>() {
        }.getType();
        return new Gson().fromJson(content, type);
    }

    @Override
    public SocketApiResponse<ApiResponse<List<ShortHouseLable>>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<List<ShortHouseLable>>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("type", type);
        return params;
    }
}
