/*
 * Submits a house listing, either new or edited, from one House object. The constructor picks the
 * request code from isEdit, and setHouse stores the House. buildContent then copies its fields one
 * by one into a flat map under the server's key names. The reply is parsed into an Entity holding
 * a SimpleResult, and both paths send the same key set, including houseId.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.House;
import com.quavozo.app.api.impl.entity.SimpleResult;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

public class RentHouseNewApi extends ApiRequestSocketUiCallback<SimpleResult> {

    public RentHouseNewApi(Available available, boolean isEdit) {
        // When isEdit is true the code is 3016; when false it is 3013. The choice is fixed for the
        // life of the object, so editing and creating need separate instances.
        super(isEdit ? 3016 : 3013, available);
    }

    @Override
    public ApiResponse<SimpleResult> newApiResponse() {
        return new ApiResponse<>();
    }

    @Override
    public ApiResponse.Entity<SimpleResult> parseResponse(final String responseContent) throws Exception {
        final Gson gson = new Gson();
        final Type type = new TypeToken<ApiResponse.Entity<SimpleResult>>() {
        }.getType();
        return gson.fromJson(responseContent, type);
    }

    @Override
    public SocketApiResponse<ApiResponse<SimpleResult>> newSocketApiResponse() {
        return new SocketApiResponse<>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        // Reads mHouse without a null check, so setHouse must run before buildContent or a
        // NullPointerException is thrown.
        HashMap<String, Object> params = new HashMap<>();
        params.put("address", mHouse.address);
        params.put("balcony", mHouse.balcony);
        params.put("buildingArea", mHouse.buildingArea);
        params.put("businessId", mHouse.businessId);
        params.put("businessName", mHouse.businessName);
        params.put("cityId", mHouse.cityId);
        params.put("cityName", mHouse.cityName);
        params.put("districtId", mHouse.districtId);
        params.put("districtName", mHouse.districtName);
        params.put("guid", mHouse.guid);
        params.put("hall", mHouse.hall);
        params.put("houseType", mHouse.houseType);
        params.put("kitchen", mHouse.kitchen);
        params.put("lat", mHouse.lat);
        params.put("lng", mHouse.lng);
        params.put("mobile", mHouse.mobile);
        params.put("orientation", mHouse.orientation); // 房源朝向
        params.put("payType", mHouse.payType); // 付款方式
        params.put("propertyType", mHouse.propertyType); // 物业类型
        params.put("quotedMinPrice", mHouse.quotedMinPrice); // 最低价
        params.put("quotedPrice", mHouse.quotedPrice); // 报价
        params.put("renovation", mHouse.renovation); // 装修程度
        params.put("rentType", mHouse.rentType);
        params.put("room", mHouse.room);
        params.put("title", mHouse.title);
        params.put("toilet", mHouse.toilet);
        params.put("type", mHouse.type);
        params.put("useArea", mHouse.useArea);
        params.put("userId", mHouse.userId);
        params.put("userName", mHouse.userName);
        params.put("viewType", mHouse.viewType);
        params.put("villageId", mHouse.villageId);
        params.put("villageName", mHouse.villageName);
        params.put("preRentTime", mHouse.preRentTime);
        params.put("remark", mHouse.remark);
        // The House fields pictrueType and pictrueId go out under the keys picType and mainPicId,
        // so key names here do not always match field names.
        params.put("picType", mHouse.pictrueType);
        params.put("mainPicId", mHouse.pictrueId);
        params.put("isSVip", mHouse.isSVip);
        params.put("type", 0);// 固定为 0，覆盖上面的 type
        params.put("isIncludeMgrFree", mHouse.isIncludeMgrFree);// 是否包含管理费
        params.put("companyName", mHouse.companyName);
        params.put("checkInTime", mHouse.checkInTime);
        params.put("features", mHouse.features);
        params.put("description", mHouse.description); // 自定义描述
        params.put("floar", mHouse.floar);
        params.put("allFloar", mHouse.allFloar);
        params.put("activityType", mHouse.activityType);
        params.put("supportingFacilities", mHouse.supportingFacilities);
        params.put("validDay", mHouse.validDay);
        params.put("mgrFee", mHouse.mgrFee);
        params.put("indoorFacilities", mHouse.indoorFacilities);
        params.put("officeType", mHouse.officeType); // 办公房类型
        params.put("isCut", mHouse.isCut); //能否隔断
        params.put("lookHouseDate", mHouse.lookHouseDate); // 看房时间
        // houseId is sent on both create and edit requests; on a create it carries whatever the
        // House holds, possibly null.
        params.put("houseId", mHouse.houseId);

        return params;
    }

    /**
     * Only a reference is kept, and the House is read when buildContent runs. Changes made to the
     * House after setHouse but before buildContent are reflected in the map.
     */
    private House mHouse;

    public void setHouse(House house) {
        this.mHouse = house;
    }
}
