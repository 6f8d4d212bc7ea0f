/*
 * Sends a userId and an orderNo and decodes the reply into an ApiResponse.Entity of
 * OneGetEquityInfo. Two constructors choose between two fixed numbers passed to the superclass,
 * while the body and reply type stay the same.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.OneGetEquityInfo;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

public class OneGetEquitySuccessApi extends ApiRequestSocketUiCallback<OneGetEquityInfo> {

    public OneGetEquitySuccessApi(Available available) {
        // One-argument form; passes 3119 to the superclass.
        super(3119, available);
    }

    public OneGetEquitySuccessApi(Available available, boolean rent) {
        // Picking this overload passes 3164 instead of 3119; having the boolean argument is what
        // selects this constructor at the call site.
        super(3164, available);
    }

    @Override
    public ApiResponse<OneGetEquityInfo> newApiResponse() {
        return new ApiResponse<OneGetEquityInfo>();
    }

    @Override
    public ApiResponse.Entity<OneGetEquityInfo> parseResponse(String jsonString) throws Exception {
        Gson gson = new Gson();
        Type resultType = new TypeToken<ApiResponse.Entity<OneGetEquityInfo>>() {
        }.getType();

        return gson.fromJson(jsonString, resultType);
    }

    @Override
    public SocketApiResponse<ApiResponse<OneGetEquityInfo>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<OneGetEquityInfo>>();
    }

    /**
     * mUserId is reached through getUserId and setUserId, so the body key is "userId" despite the
     * field name.
     */
    private String mUserId;
    private String orderNo;

    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> body = new HashMap<String, Object>();
        // Both keys are always present; fields never set become null values.
        body.put("userId", getUserId());
        body.put("orderNo", getOrderNo());
        return body;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getUserId() {
        return mUserId;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setUserId(String userId) {
        this.mUserId = userId;
    }
}
