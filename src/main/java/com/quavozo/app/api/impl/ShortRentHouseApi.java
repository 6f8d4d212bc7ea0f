/*
 * Publishes or updates a landlord's short-rent listing. The caller hands over a whole
 * ShortRentHouse with setShortRentHouse, and buildContent copies its listing fields into the
 * request map under keys named like the fields. The reply is parsed into a SimpleResult.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.ShortRentHouse;
import com.quavozo.app.api.impl.entity.SimpleResult;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

/**
 * 房东发布房源
 */

public class ShortRentHouseApi extends ApiRequestSocketUiCallback<SimpleResult> {

    /**
     * Must be set before buildContent runs. Every map entry reads a field of this object, so a
     * null reference fails with a NullPointerException on the first read.
     */
    private ShortRentHouse mHouse;

    public ShortRentHouseApi(Available available) {
        super(6104, available);
    }

    @Override
    public ApiResponse<SimpleResult> newApiResponse() {
        return new ApiResponse<SimpleResult>();
    }

    @Override
    public ApiResponse.Entity<SimpleResult> parseResponse(String responseBody) throws Exception {
        Gson gson = new Gson();
        Type entityType = new TypeToken<ApiResponse.Entity<SimpleResult>>() {
        }.getType();
        return gson.fromJson(responseBody, entityType);
    }

    @Override
    public SocketApiResponse<ApiResponse<SimpleResult>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<SimpleResult>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        HashMap<String, Object> content = new HashMap<String, Object>();
        // A fixed literal value that is sent with every request, whatever house is set.
        content.put("businessId", "1");
        // Each key matches the ShortRentHouse field name. Adding a listing attribute therefore
        // needs both a field on ShortRentHouse and a put here, or the value is never sent.
        content.put("houseId", mHouse.houseId);
        content.put("userId", mHouse.userId);
        content.put("provinceId", mHouse.provinceId);
        content.put("cityId", mHouse.cityId);
        content.put("lat", mHouse.lat);
        content.put("lng", mHouse.lng);
        content.put("areaId", mHouse.areaId);
        content.put("address", mHouse.address);
        content.put("rentType", mHouse.rentType);
        content.put("houseType", mHouse.houseType);
        content.put("room", mHouse.room);
        content.put("hall", mHouse.hall);
        content.put("toilet", mHouse.toilet);
        content.put("kitchen", mHouse.kitchen);
        content.put("balcony", mHouse.balcony);
        content.put("bed", mHouse.bed);
        content.put("square", mHouse.square);
        content.put("peopleNumber", mHouse.peopleNumber);
        content.put("title", mHouse.title);
        content.put("features", mHouse.features);
        content.put("facilities", mHouse.facilities);
        content.put("houseRemark", mHouse.houseRemark);
        content.put("guid", mHouse.guid);
        content.put("mainPicId", mHouse.mainPicId);
        content.put("mainPicType", mHouse.mainPicType);
        content.put("rentDays", mHouse.rentDays);
        content.put("rentPrice", mHouse.rentPrice);
        content.put("contact", mHouse.contact);
        content.put("mobile", mHouse.mobile);
        content.put("rentBeforeDays", mHouse.rentBeforeDays);
        content.put("title", mHouse.title);
        content.put("deductDays", mHouse.deductDays);


        return content;
    }

    /**
     * Only the reference is stored. Changes made to the same object afterwards, before the content
     * is built, are still picked up by buildContent.
     */
    public void setShortRentHouse(ShortRentHouse mShortRentHouse) {
        mHouse = mShortRentHouse;
    }
}
