/*
 * Fetches a SimpleUnion over HTTP rather than over the socket channel. getUrl adds orderNo and
 * userId as query parameters to Host.UNION_PAY_HTTP_URL. parseResponse decodes the reply bytes
 * into a SimpleUnion and wraps it together with the status code and content length.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.Host;
import com.quavozo.app.api.ApiRequestHttpUiCallback;
import com.quavozo.app.api.ApiResponseHttp;
import com.quavozo.app.api.impl.entity.SimpleUnion;
import com.quavozo.app.soup.api.http.HttpApiResponse;

import java.lang.reflect.Type;

import support.vx.lang.Available;

public class UnionPayApi extends ApiRequestHttpUiCallback<SimpleUnion> {
    private String userId;//用户ID
    private String orderNo;//订单编号

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public UnionPayApi(Available available) {
        super(available);
    }

    @Override
    public ApiResponseHttp<SimpleUnion> parseResponse(byte[] json, long contentLength, int code) throws Exception {
        // The body is decoded as UTF-8 and parsed directly into SimpleUnion, without the
        // ApiResponse.Entity wrapper that the socket requests use.
        String data = new String(json, "UTF-8");
        Gson gson = new Gson();
        Type type = new TypeToken<SimpleUnion>() {
        }.getType();
        SimpleUnion o = gson.fromJson(data, type);
        // The HTTP status code and content length are passed through unchanged next to the parsed
        // object.
        ApiResponseHttp<SimpleUnion> res = new ApiResponseHttp<SimpleUnion>(code, contentLength, o);
        return res;
    }

    @Override
    public String getUrl() {
        // The URL is built by plain string concatenation, so an unset value appears as the text
        // "null", for example "?orderNo=null&userId=...".
        return Host.UNION_PAY_HTTP_URL + "?orderNo=" + getOrderNo() + "&userId=" + getUserId();
    }

    @Override
    public HttpApiResponse<ApiResponseHttp<SimpleUnion>> newHttpApiResponse() {
        return new HttpApiResponse<ApiResponseHttp<SimpleUnion>>();
    }
}
