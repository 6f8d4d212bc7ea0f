/*
 * Builds the command-3133 request that adds a user to a shared rental and reads back a
 * SimpleResult. Callers set userId, unionUserType, unionRentInfoId and a PersonalInformation
 * object. buildContent flattens that object's fields into the parameter map next to the three
 * strings. parseResponse reads the JSON reply with Gson into ApiResponse.Entity<SimpleResult>, and
 * the two factories create matching empty holders.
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

public class JoinTogethorApi extends
        ApiRequestSocketUiCallback<SimpleResult> {

    private String unionUserType;
    public String getUnionUserType() {
        return unionUserType;
    }

    public void setUnionUserType(String unionUserType) {
        this.unionUserType = unionUserType;
    }

    public String getUnionRentInfoId() {
        return unionRentInfoId;
    }

    public void setUnionRentInfoId(String unionRentInfoId) {
        this.unionRentInfoId = unionRentInfoId;
    }

    private String unionRentInfoId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    private String userId;

    public PersonalInformation getPersonInfo() {
        return personInfo;
    }

    public void setPersonInfo(PersonalInformation personInfo) {
        this.personInfo = personInfo;
    }

    /**
     * This must be set before buildContent runs, because buildContent reads its fields directly
     * and would throw NullPointerException on null.
     */
    private PersonalInformation personInfo;
    public JoinTogethorApi(Available available) {
        // The command number 3133 is fixed; only the Available is passed in.
        super(3133,
                available);
    }
    @Override
    public ApiResponse<SimpleResult> newApiResponse() {
        return new ApiResponse<SimpleResult>();
    }

    @Override
    public ApiResponse.Entity<SimpleResult> parseResponse(String s)
            throws Exception {
        Gson gson = new Gson();
        Type type = new TypeToken<ApiResponse.Entity<SimpleResult>>() {
        }.getType();
        return gson.fromJson(s, type);
    }

    @Override
    public SocketApiResponse<ApiResponse<SimpleResult>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<SimpleResult>>();
    }

    @Override
    protected Map<String, Object> buildContent() {

        Map<String, Object> content = new HashMap<String, Object>();
        content.put("userId", getUserId());
        // The PersonalInformation fields are renamed on the way in: RentMoney becomes rentMoney,
        // PepleNumber becomes peoples, and comment becomes remark.
        content.put("rentMoney", personInfo.RentMoney);
        content.put("peoples", personInfo.PepleNumber);
        content.put("remark", personInfo.comment);
        content.put("unionUserType", getUnionUserType());
        content.put("unionRentInfoId", getUnionRentInfoId());
        return content;
    }

}
