/*
 * Submits a text entry together with a user id, guid, mobile and user name, and reads back a
 * SimpleResult. The caller sets each of the five values separately. buildContent copies all of
 * them into the request map under matching keys at the moment the request is built, and
 * parseResponse decodes the reply with Gson. Request code 3031 is fixed by the constructor.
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

public class GoodIdeaApi extends ApiRequestSocketUiCallback<SimpleResult> {

    private String mUserId;
    /**
     * The body text sent under "content"; it is distinct from the parseResponse parameter of the
     * same name, which holds the reply JSON.
     */
    private String content;
    private String guid;
    private String mobile;
    private String userName;

    public GoodIdeaApi(Available target) {
        super(3031, target);
    }

    public String getUserId() {
        return mUserId;
    }

    public void setUserId(String userId) {
        this.mUserId = userId;
    }

    public String getContent() {
        return content;
    }

    public String getGuid() {
        return guid;
    }

    public String getMobile() {
        return mobile;
    }

    public String getUserName() {
        return userName;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    @Override
    public ApiResponse<SimpleResult> newApiResponse() {
        return new ApiResponse<SimpleResult>();
    }

    @Override
    public ApiResponse.Entity<SimpleResult> parseResponse(String content) throws Exception {
        Gson gson = new Gson();
        Type type = new TypeToken<ApiResponse.Entity<SimpleResult>>() {
        }.getType();
        // The parameter content shadows the field here, so this parses the reply text, not the
        // submitted body.
        return gson.fromJson(content, type);
    }

    @Override
    public SocketApiResponse<ApiResponse<SimpleResult>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<SimpleResult>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        // No value is checked: any unset field is placed in the map as null, and HashMap keeps
        // those entries.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userId", getUserId());
        map.put("content", getContent());
        map.put("guid", getGuid());
        map.put("mobile", getMobile());
        map.put("userName", getUserName());
        return map;
    }
}
