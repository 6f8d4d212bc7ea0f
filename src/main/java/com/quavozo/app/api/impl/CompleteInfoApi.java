/*
 * Submits a user's profile details. The user id and head guid come from this object's own fields,
 * while name, sex, phone, contact handles, age and the other profile values are read from the
 * PersonalInformation object set through setPersonInfo. buildContent flattens that object into the
 * request map, and parseResponse decodes the reply into a SimpleResult entity with Gson.
 * setPersonInfo must be called before the content is built.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.PersonalInformation;
import com.quavozo.app.api.impl.entity.SimpleResult;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

public class CompleteInfoApi extends ApiRequestSocketUiCallback<SimpleResult> {
    private String headGuid;
    private String userId;
    private boolean isShowMobile;
    /**
     * Must be non-null by the time buildContent runs, because buildContent dereferences it for
     * each profile key.
     */
    private PersonalInformation personInfo;

    public boolean isShowMobile() {
        return isShowMobile;
    }

    public void setShowMobile(boolean isShowMobile) {
        this.isShowMobile = isShowMobile;
    }

    public String getHeadGuid() {
        return headGuid;
    }

    public void setHeadGuid(String headGuid) {
        this.headGuid = headGuid;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public PersonalInformation getPersonInfo() {
        return personInfo;
    }

    public void setPersonInfo(PersonalInformation personInfo) {
        this.personInfo = personInfo;
    }

    public CompleteInfoApi(Available uiCaller) {
        // Fixed command id 3117 for this request.
        super(3117, uiCaller);
    }

    @Override
    public ApiResponse<SimpleResult> newApiResponse() {
        // The diamond infers SimpleResult from the return type.
        return new ApiResponse<>();
    }

    @Override
    public ApiResponse.Entity<SimpleResult> parseResponse(String jsonResponse) throws Exception {
        Gson gson = new Gson();
        Type type = new TypeToken<ApiResponse.Entity<SimpleResult>>() {
        }.getType();
        ApiResponse.Entity<SimpleResult> entity = gson.fromJson(jsonResponse, type);
        return entity;
    }

    @Override
    public SocketApiResponse<ApiResponse<SimpleResult>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<SimpleResult>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userId", getUserId());
        // personInfo is dereferenced here without a check, so building the content without a
        // PersonalInformation throws NullPointerException.
        map.put("realName", personInfo.name);
        // A negative gender leaves out the sex key: gender 1 is sent as sex=1, while gender -1
        // leaves sex out of the map.
        if (personInfo.gender >= 0) {
            map.put("sex", personInfo.gender);
        }
        // The mobile value comes from the telephoto field of PersonalInformation.
        map.put("mobile", personInfo.telephoto);
        // The isShowMobile key takes its value from personInfo.isChoice.
        map.put("isShowMobile", personInfo.isChoice);
        map.put("qq", personInfo.qq);
        map.put("weChat", personInfo.weChat);
        // headGuid comes from this object's field, not from personInfo.
        map.put("headGuid", getHeadGuid());
        map.put("age", personInfo.age);
        map.put("profession", personInfo.profession);
        map.put("hometown", personInfo.hometown);
        map.put("constellation", personInfo.constellation);
        return map;
    }

}
