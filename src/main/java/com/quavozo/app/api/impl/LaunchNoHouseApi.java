/*
 * Publishes a no-house listing through interface 3127 and reads back a SimpleResult. Callers fill
 * address, city, picture count, user and list fields through setters and must also supply a
 * PersonalInformation. buildContent copies the title, remark, rental type and house type from that
 * object and takes every other entry from this object's getters. The finished map is written to
 * the Android log at error level before it is returned. parseResponse decodes the JSON reply with
 * Gson.
 */
package com.quavozo.app.api.impl;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.PersonalInformation;
import com.quavozo.app.api.impl.entity.SimpleResult;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import support.vx.lang.Available;

/**
 *
 * 接口ID：3127 无房单发布接口
 *
 */

public class LaunchNoHouseApi extends ApiRequestSocketUiCallback<SimpleResult> {

    /**
     * Sent under "guid"; nothing here generates it, so it is null unless set.
     */
    private String guid;
    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    /**
     * getRentHouseListInfo and getList read the same field, and setRentHouseListInfo and setList
     * both write it, so either pair works; buildContent reads it through getList.
     */
    public List<RentHouseList> getRentHouseListInfo() {
        return rentHouseListInfo;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setRentHouseListInfo(List<RentHouseList> rentHouseListInfo) {
        this.rentHouseListInfo = rentHouseListInfo;
    }

    /**
     * The list object itself goes into the map, not a copy, so the map and the caller share one
     * list.
     */
    private List<RentHouseList> rentHouseListInfo;
    /**
     * A count kept as a string and sent as is.
     */
    private String pictureNum;
    private String cityId;
    private String cityName;


    public String getPictureNum() {
        return pictureNum;
    }

    public void setPictureNum(String pictureNum) {
        this.pictureNum = pictureNum;
    }

    public List<RentHouseList> getList() {
        return rentHouseListInfo;
    }

    public void setList(List<RentHouseList> rentHouseListInfo) {
        this.rentHouseListInfo = rentHouseListInfo;
    }

    public PersonalInformation getPersonInfo() {
        return personInfo;
    }

    public void setPersonInfo(PersonalInformation personInfo) {
        this.personInfo = personInfo;
    }

    /**
     * Must be set before buildContent, which reads four of its fields directly and so throws
     * NullPointerException when it is null.
     */
    private PersonalInformation personInfo;


    public int getUnionUserType() {
        return unionUserType;
    }

    public void setUnionUserType(int unionUserType) {
        this.unionUserType = unionUserType;
    }

    /*用户类型*/
    private int unionUserType;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /*编号*/
    private String userId;

    /*地址类型*/
    public int getAddressType() {
        return addressType;
    }

    public void setAddressType(int addressType) {
        this.addressType = addressType;
    }

    /**
     * Sent as an int under "addressType" alongside the two id and name pairs below.
     */
    private int addressType;

    public String getAddressId1() {
        return addressId1;
    }

    public void setAddressId1(String addressId1) {
        this.addressId1 = addressId1;
    }

    public String getAddressName1() {
        return addressName1;
    }

    public void setAddressName1(String addressName1) {
        this.addressName1 = addressName1;
    }

    public String getAddressId2() {
        return addressId2;
    }

    public void setAddressId2(String addressId2) {
        this.addressId2 = addressId2;
    }

    public String getAddressName2() {
        return addressName2;
    }

    public void setAddressName2(String addressName2) {
        this.addressName2 = addressName2;
    }

    //地址1 ID 及名称
    private String addressId1;
    private String addressName1;

    //地址2 ID 及名称
    private String addressId2;
    private String addressName2;

    public LaunchNoHouseApi(Available available) {
        super(3127, available);
    }

    @Override
    public ApiResponse<SimpleResult> newApiResponse() {
        return new ApiResponse<SimpleResult>();
    }

    @Override
    public ApiResponse.Entity<SimpleResult> parseResponse(String content) throws Exception {
        Gson gson = new Gson();
        java.lang.reflect.Type type = new TypeToken<ApiResponse.Entity<SimpleResult>>() {
        }.getType();
        ApiResponse.Entity<SimpleResult> data = gson.fromJson(content, type);
        return data;
    }

    @Override
    public SocketApiResponse<ApiResponse<SimpleResult>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<SimpleResult>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        // Four entries are read straight off personInfo: title from whereHouse, remark from
        // tellHouse, unionType from rentLeixingId and houseType from rentHuxing. The wire keys
        // therefore differ from the PersonalInformation field names.
        Map<String, Object> content = new HashMap();

        /*用户类型*/
        content.put("unionUserType", getUnionUserType());
        //标题
        content.put("title",  personInfo.whereHouse);

        //备注
        content.put("remark", personInfo.tellHouse);
        //租赁类型
        content.put("unionType", personInfo.rentLeixingId);
        //户型
        content.put("houseType", personInfo.rentHuxing);

        //地址类型
        content.put("addressType", getAddressType());

        //地址1 ID 及名称
        content.put("addressId1", getAddressId1());
        // Each address goes out as an id and a name pair; nothing here checks that both halves of
        // a pair are set.
        content.put("addressName1", getAddressName1());

        //地址2 ID 及名称
        content.put("addressId2", getAddressId2());
        content.put("addressName2", getAddressName2());

        //编号
        content.put("userId", getUserId());

        //列表 实体对象RentHouseList
        content.put("rentHouseListInfo", getList());

        //图片数量
        content.put("pictureNum", getPictureNum());
        //城市ID
        content.put("cityId",  getCityId());
        //城市名称
        content.put("cityName",  getCityName());

        // guid is put last, but HashMap keeps no insertion order, so the key order in the logged
        // map is unrelated to the order of these puts.
        content.put("guid",  getGuid());

        // The map's toString calls toString on every value, including the list and each element in
        // it.
        Log.e("数据提交：=====",content.toString());

        return content;
    }
}
