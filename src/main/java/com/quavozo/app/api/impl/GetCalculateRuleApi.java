/*
 * Fetches the calculation rule for one period as a OneGetRuleData. The caller sets a period id,
 * buildContent sends it as "periodId", and parseResponse decodes the reply JSON with Gson.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.OneGetRuleData;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

public class GetCalculateRuleApi extends ApiRequestSocketUiCallback<OneGetRuleData> {

    private String mPeriodId;

    /**
     * Uses the fixed request code 3150.
     */
    public GetCalculateRuleApi(Available target) {
        super(3150, target);
    }

    /**
     * Lets the caller pass any request code to the superclass while keeping the same parameters
     * and parsing, so one class can serve more than one code.
     */
    public GetCalculateRuleApi(Available target, int controlCode) {
        super(controlCode, target);
    }

    @Override
    public ApiResponse<OneGetRuleData> newApiResponse() {
        return new ApiResponse<OneGetRuleData>();
    }

    @Override
    public ApiResponse.Entity<OneGetRuleData> parseResponse(String content) throws Exception {
        Gson gson = new Gson();
        Type type = new TypeToken<ApiResponse.Entity<OneGetRuleData>>() {
        }.getType();
        // Gson returns null for empty content and throws on malformed JSON; both outcomes reach
        // the caller through throws Exception.
        return gson.fromJson(content, type);
    }

    @Override
    public SocketApiResponse<ApiResponse<OneGetRuleData>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<OneGetRuleData>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> map = new HashMap<String, Object>();
        // If setPeriodId was never called, the key is still sent, with a null value.
        map.put("periodId", mPeriodId);
        return map;
    }

    public void setPeriodId(String mPeriodId) {
        this.mPeriodId = mPeriodId;
    }
}
