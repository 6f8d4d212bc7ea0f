/*
 * Sends a user's feedback, made up of user name, mobile number, guid and message text, and decodes
 * the reply into a SimpleResult. The four strings are set beforehand and copied into the request
 * map by buildContent. The response factories give the superclass fresh holders, and parseResponse
 * decodes the reply with Gson.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.SimpleResult;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

public class FeedbackApi extends ApiRequestSocketUiCallback<SimpleResult>{

    public FeedbackApi(Available available) {
        super(3031,available);
    }

    private String username;
    private String mobile;
    /**
     * Holds the feedback message, which buildContent sends under the "content" key.
     */
    private String content;
    private String guid;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> map = new HashMap<String, Object>();
        // The key is "userName" with a capital N, unlike the field name, so the request carries
        // that spelling.
        map.put("userName", getUsername());
        map.put("mobile", getMobile());
        map.put("guid",getGuid());
        map.put("content",getContent());
        return map;
    }

    @Override
    public SocketApiResponse<ApiResponse<SimpleResult>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<SimpleResult>>();
    }

    @Override
    public ApiResponse<SimpleResult> newApiResponse() {
        return new ApiResponse<SimpleResult>();
    }

    @Override
    public ApiResponse.Entity<SimpleResult> parseResponse(String content) throws Exception {
        // The content parameter shadows the content field, so inside this method content means the
        // reply text, not the feedback message.
        Gson gson = new Gson();
        Type type = new TypeToken<ApiResponse.Entity<SimpleResult>>() {
        }.getType();
        return gson.fromJson(content, type);
    }
}
