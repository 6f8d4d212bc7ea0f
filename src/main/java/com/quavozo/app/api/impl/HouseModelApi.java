/*
 * Builds the socket request that asks to view a floor plan of a house, sending user, house, plan,
 * image and a set of requested dates, and parses a SimpleResult from the JSON reply. The setters
 * fill the fields, and buildContent copies them into a new map when the superclass asks for it.
 * parseResponse uses a Gson TypeToken so the generic SimpleResult type survives erasure.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.SimpleResult;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

/**
 * 户型约看
 *
 */
public class HouseModelApi extends ApiRequestSocketUiCallback<SimpleResult> {
    private String userId;

    private String houseId;
    /**
     * 约看日期
     */
    private String[] applyDates;

    private String modelId;

    /**
     * 图片id
     */
    private String imgId;

    /**
     * Passes the fixed request code 3053 to the superclass along with the Available.
     */
    public HouseModelApi(Available available) {
        super(3053, available);
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getHouseId() {
        return houseId;
    }

    public void setHouseId(String houseId) {
        this.houseId = houseId;
    }

    public String[] getApplyDates() {
        return applyDates;
    }

    /**
     * Stores the caller's array reference as is. Changing that array afterward changes what
     * buildContent will send.
     */
    public void setApplyDates(String[] applyDates) {
        this.applyDates = applyDates;
    }

    public String getModelId() {
        return modelId;
    }

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }

    public String getImgId() {
        return imgId;
    }

    public void setImgId(String imgId) {
        this.imgId = imgId;
    }

    @Override
    public ApiResponse<SimpleResult> newApiResponse() {
        return new ApiResponse<SimpleResult>();
    }

    @Override
    public ApiResponse.Entity<SimpleResult> parseResponse(String content) throws Exception {

        Gson g = new Gson();
        return g.fromJson(content, new TypeToken<ApiResponse.Entity<SimpleResult>>() {
        }.getType());
    }

    @Override
    public SocketApiResponse<ApiResponse<SimpleResult>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<SimpleResult>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> content = new HashMap<String, Object>();
        content.put("userId", getUserId());
        content.put("houseId", getHouseId());
        content.put("modelId", getModelId());
        content.put("imgId", getImgId());
        // The array itself goes into the map, not a joined string, so how the dates are encoded is
        // left to whatever serializes the map. Unset fields, including this array, become null
        // entries.
        content.put("applyDates", (getApplyDates()));
        return content;
    }
}
