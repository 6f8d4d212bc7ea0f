/*
 * Asks about the pay password setting for one user, sending only userId and expecting a Boolean
 * result. userId is a public field and also has a getter and setter, so either way of setting it
 * works, as long as it is set before buildContent reads it.
 */
package com.quavozo.app.api.impl;

import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

public class CheckSettingPayPasswordApi extends ApiRequestSocketUiCallback<Boolean> {

    public String userId;

    public CheckSettingPayPasswordApi(Available uiCaller) {
        // Fixed command id 1005 for this request.
        super(1005, uiCaller);
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> params = new HashMap<String, Object>();
        // A userId that was never set is still sent, as a null value under the userId key.
        params.put("userId", getUserId());
        return params;
    }

    @Override
    public SocketApiResponse<ApiResponse<Boolean>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<Boolean>>();
    }

    @Override
    public ApiResponse<Boolean> newApiResponse() {
        return new ApiResponse<Boolean>();
    }

    @Override
    public ApiResponse.Entity<Boolean> parseResponse(String jsonResponse) throws Exception {

        ApiResponse.Entity<Boolean> entity = new ApiResponse.Entity<Boolean>();
        entity.result = newApiResponse().isOk();
        return entity;
    }

}
