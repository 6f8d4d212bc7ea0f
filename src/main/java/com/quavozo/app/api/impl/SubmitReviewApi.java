/*
 * Sends a user id, house id, guid, description and three float scores (houseQuality,
 * serviceAttitude, facilities) under command 3210, and reads back a SimpleResult. Values can be
 * set on the public fields or through the setters before buildContent places them in the request
 * map. The scores are primitives that start at 0.0, while the string fields start at null. An
 * unset score is therefore sent as zero, not left out.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.SimpleResult;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

public class SubmitReviewApi extends ApiRequestSocketUiCallback<SimpleResult> {
    public String guid;
    public String description;
    public String houseId;
    public String userId;
    /**
     * Being a primitive float, this field can never be null, so the request cannot tell an unset
     * score apart from a real zero.
     */
    public float facilities;
    public float houseQuality;
    public float serviceAttitude;

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public float getHouseQuality() {
        return houseQuality;
    }

    public void setHouseQuality(float houseQuality) {
        this.houseQuality = houseQuality;
    }

    public float getServiceAttitude() {
        return serviceAttitude;
    }

    public void setServiceAttitude(float serviceAttitude) {
        this.serviceAttitude = serviceAttitude;
    }

    public float getFacilities() {
        return facilities;
    }

    public void setFacilities(float facilities) {
        this.facilities = facilities;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getHouseId() {
        return houseId;
    }

    public void setHouseId(String houseId) {
        this.houseId = houseId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public SubmitReviewApi(Available available) {
        super(3210, available);
    }

    @Override
    public ApiResponse<SimpleResult> newApiResponse() {
        return new ApiResponse<SimpleResult>();
    }

    @Override
    public ApiResponse.Entity<SimpleResult> parseResponse(String data) throws Exception {
        Gson gson = new Gson();
        // The TypeToken subclass keeps SimpleResult as the entity's type argument, so Gson builds
        // that class for the data instead of a map.
        Type type = new TypeToken<ApiResponse.Entity<SimpleResult>>() {
        }.getType();
        return gson.fromJson(data, type);
    }

    @Override
    public SocketApiResponse<ApiResponse<SimpleResult>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<SimpleResult>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        // The map is typed Object, so strings and boxed floats sit in the same map.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userId", getUserId());
        map.put("houseId", getHouseId());
        map.put("guid", getGuid());
        // Each float is autoboxed to Float when it is put. For example, setHouseQuality(4.5f)
        // produces the entry "houseQuality" -> 4.5f.
        map.put("houseQuality", getHouseQuality());
        map.put("serviceAttitude", getServiceAttitude());
        map.put("facilities", getFacilities());
        map.put("description", getDescription());
        return map;

    }

}
