/*
 * Requests over the socket the pictures that match a guid and a picture type. The reply is decoded
 * into an ApiResponse entity holding a List of Picture. Both filters are sent as strings under
 * keys that match their field names.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.Picture;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import support.vx.lang.Available;

public class PictureApi extends ApiRequestSocketUiCallback<List<Picture>> {
    private String guid;
    private String pictureType;

    /**
     * The fixed code 3030 and the Available handle go to the parent.
     */
    public PictureApi(Available available) {
        super(3030, available);
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getPictureType() {
        return pictureType;
    }

    public void setPictureType(String pictureType) {
        this.pictureType = pictureType;
    }

    @Override
    public ApiResponse<List<Picture>> newApiResponse() {
        return new ApiResponse<List<Picture>>();
    }

    @Override
    public ApiResponse.Entity<List<Picture>> parseResponse(String json) throws Exception {
        Gson gson = new Gson();
        // The TypeToken captures List<Picture> inside the entity type. Without it, Gson would fill
        // the list with generic maps instead of Picture objects.
        Type type = new TypeToken<ApiResponse.Entity<List<Picture>>>() {
        }.getType();
        return gson.fromJson(json, type);
    }

    @Override
    public SocketApiResponse<ApiResponse<List<Picture>>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<List<Picture>>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        final Map<String, Object> map = new HashMap<String, Object>();
        // Both keys are always sent, and a filter that was never set goes in as null.
        map.put("guid", getGuid());
        map.put("pictureType", getPictureType());
        return map;
    }
}
