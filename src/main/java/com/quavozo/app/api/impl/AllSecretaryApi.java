/*
 * Fetches a page of Secretary entries over the socket API and decodes the JSON reply into a Page
 * of Secretary through Gson. The caller passes the command number to the constructor, so one class
 * serves any command whose reply has this shape. The request body is always an empty map.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.Page;
import com.quavozo.app.api.impl.entity.Secretary;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

public class AllSecretaryApi extends ApiRequestSocketUiCallback<Page<Secretary>> {

    /**
     * The command goes straight to the base class; no value is checked here.
     */
    public AllSecretaryApi(Available available, int command) {
        super(command, available);
    }

    @Override
    public ApiResponse<Page<Secretary>> newApiResponse() {
        return new ApiResponse<Page<Secretary>>();
    }

    @Override
    public ApiResponse.Entity<Page<Secretary>> parseResponse(String content) throws Exception {
        Gson gson = new Gson();
        // The TypeToken keeps the nested generic Page<Secretary> inside Entity so Gson fills
        // Secretary objects rather than maps.
        Type type = new TypeToken<ApiResponse.Entity<Page<Secretary>>>() {
        }.getType();
        ApiResponse.Entity<Page<Secretary>> t = gson.fromJson(content, type);
        return t;
    }

    @Override
    public SocketApiResponse<ApiResponse<Page<Secretary>>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<Page<Secretary>>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        // Sent empty: nothing in this class adds a parameter.
        Map<String, Object> map = new HashMap<String, Object>();

        return map;
    }
}
