/*
 * Sends a mobile number under the given command and parses the reply into one EncryptedEntity. The
 * caller chooses the command, and the number is read through getMobile when the content is built.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.EncryptedEntity;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

/**
 * 获取加密后的手机号
 */
public class ShortRentGetEncrytedApi extends ApiRequestSocketUiCallback<EncryptedEntity> {


    /**
     * The field is public and also has a setter. Either way of writing it works, because
     * buildContent reads it through getMobile.
     */
    public String mobile;

    /**
     * No fixed command here; the value passed in is handed to the base class as it is.
     */
    public ShortRentGetEncrytedApi(Available available, final int command) {
        super(command, available);
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    @Override
    public ApiResponse<EncryptedEntity> newApiResponse() {
        return new ApiResponse<EncryptedEntity>();
    }

    @Override
    public ApiResponse.Entity<EncryptedEntity> parseResponse(String responseBody) throws Exception {
        Gson gson = new Gson();
        Type entityType = new TypeToken<ApiResponse.Entity<EncryptedEntity>>() {
        }.getType();
        return gson.fromJson(responseBody, entityType);
    }

    @Override
    public SocketApiResponse<ApiResponse<EncryptedEntity>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<EncryptedEntity>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> content = new HashMap<String, Object>();
        // The map always has the "mobile" key, with a null value if no number was set.
        content.put("mobile", getMobile());

        return content;
    }
}
