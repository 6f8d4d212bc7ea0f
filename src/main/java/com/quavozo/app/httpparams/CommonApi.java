/*
 * A generic request whose command, parameters and result type are supplied at run time through
 * setComand, not by a subclass per call. buildContent sends the stored parameter map, and
 * parseResponse decodes the reply with Gson into the stored Type.
 */
package com.quavozo.app.httpparams;

import com.google.gson.Gson;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.Map;

import support.vx.lang.Available;

/**
 * Description:网络请求基类
 */
public abstract class CommonApi<T> extends ApiRequestSocketUiCallback<T> {
    private Map<String, Object> mMap;
    private Type mType;

    public CommonApi(Available available) {
        // the command comes with setComand, which stores it in the base's field before execute
        super(0, available);
    }

    @Override
    protected Map<String, Object> buildContent() {
        return mMap;
    }

    @Override
    public ApiResponse<T> newApiResponse() {
        return new ApiResponse<T>();
    }

    @Override
    public SocketApiResponse<ApiResponse<T>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<T>>();
    }

    @Override
    public ApiResponse.Entity<T> parseResponse(String content) throws Exception {
        Gson gson = new Gson();
        // Gson builds whatever mType names, so that Type must describe ApiResponse.Entity of T for
        // the result to be usable as one.
        ApiResponse.Entity<T> entity = gson.fromJson(content, mType);
        return entity;
    }

    /**
     * Must be called before the request runs; the params map is kept by reference.
     */
    public void setComand(Type type, int command, Map<String, Object> params) {
        this.mMap = params;
        this.mType = type;
        this.mCommand = command;
    }
}
