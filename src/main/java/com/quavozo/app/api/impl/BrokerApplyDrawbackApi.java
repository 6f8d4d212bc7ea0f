/*
 * Sends a drawback application under command 9451 and reads the reply back as a SimpleResult. The
 * caller fills the five string fields through the setters, buildContent copies them into a new map
 * body through the getters, and parseResponse maps the reply text with Gson. The fields are read
 * only when buildContent runs, so a setter called after a body was built does not change that
 * body.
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

/**
 * Applies for a drawback (state APPLY_RETURN) of a broker service, with a reason and a note. Constant names no command for it (COMMAND_DRAWBACK 3189 is DongDong's); it takes 9451, used by no other request.
 */
public class BrokerApplyDrawbackApi extends ApiRequestSocketUiCallback<SimpleResult> {

    /**
     * Each field goes into the body under a key spelled like its name; a field that is never set
     * is put as a null value, since HashMap accepts null.
     */
    private String serviceId;
    private String agentId;
    /**
     * The state string is passed through as given; nothing in this class checks it against any
     * fixed set of values.
     */
    private String state;
    private String reason;
    private String note;

    public BrokerApplyDrawbackApi(Available available) {
        // The command number and the Available are handed to the base class together; 9451 is the
        // code this request goes out under.
        super(9451, available);
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getAgentId() {
        return agentId;
    }

    public void setAgentId(String agentId) {
        this.agentId = agentId;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    @Override
    public ApiResponse<SimpleResult> newApiResponse() {
        return new ApiResponse<SimpleResult>();
    }

    @Override
    public ApiResponse.Entity<SimpleResult> parseResponse(String content) throws Exception {
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the full generic type at run time, so Gson fills
        // a SimpleResult inside the entity instead of a plain map.
        Type type = new TypeToken<ApiResponse.Entity<SimpleResult>>() {
        }.getType();
        // Malformed JSON makes Gson throw, and the throws clause lets that exception leave; null
        // or empty content gives back null.
        return gson.fromJson(content, type);
    }

    @Override
    public SocketApiResponse<ApiResponse<SimpleResult>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<SimpleResult>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        // A fresh map on each call, so two builds give two separate bodies holding the field
        // values current at that moment.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("serviceId", getServiceId());
        map.put("agentId", getAgentId());
        map.put("state", getState());
        map.put("reason", getReason());
        map.put("note", getNote());
        return map;
    }
}
