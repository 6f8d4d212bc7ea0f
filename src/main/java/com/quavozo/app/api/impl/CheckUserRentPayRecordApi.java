/*
 * Fetches a list of rent payment records for a user and a period. The user id and period id set
 * through setters go into the request map, and Gson decodes the reply into a list of
 * CheckUserRentPayRecord inside the entity. A second constructor sends the same parameters and
 * parses the reply the same way under another command id, so one class can serve more than one
 * server command.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.CheckUserRentPayRecord;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import support.vx.lang.Available;

public class CheckUserRentPayRecordApi extends ApiRequestSocketUiCallback<List<CheckUserRentPayRecord>> {

    private String userId;
    private String periodId;

    public CheckUserRentPayRecordApi(Available uiCaller) {
        // The default command id is 3176. Use the two-argument constructor to send the same
        // parameters under a different id.
        super(3176, uiCaller);
    }

    //构造时指定commandId
    public CheckUserRentPayRecordApi(Available uiCaller, int commandId) {
        // commandId goes straight to the base class with no check of its value here.
        super(commandId, uiCaller);
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPeriodId() {
        return periodId;
    }

    public void setPeriodId(String periodId) {
        this.periodId = periodId;
    }

    @Override
    public ApiResponse<List<CheckUserRentPayRecord>> newApiResponse() {
        return new ApiResponse<List<CheckUserRentPayRecord>>();
    }

    @Override
    public ApiResponse.Entity<List<CheckUserRentPayRecord>> parseResponse(String jsonResponse) throws Exception {
        Gson gson = new Gson();
        // The nested generic List<CheckUserRentPayRecord> needs a TypeToken: with a plain class
        // literal, Gson would not know the element type and would yield maps instead of record
        // objects.
        Type type = new TypeToken<ApiResponse.Entity<List<CheckUserRentPayRecord>>>() {
        }.getType();
        ApiResponse.Entity<List<CheckUserRentPayRecord>> entity = gson.fromJson(jsonResponse, type);
        return entity;
    }

    @Override
    public SocketApiResponse<ApiResponse<List<CheckUserRentPayRecord>>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<List<CheckUserRentPayRecord>>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> params = new HashMap<String, Object>();
        // Both keys are always present, even when the values are null.
        params.put("periodId", getPeriodId());
        params.put("userId", getUserId());
        return params;
    }
}
