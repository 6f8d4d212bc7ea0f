/*
 * Fetches a SimpleWeiXinPay over HTTP rather than the socket path, with the order number and user
 * id carried in the URL query instead of a body map. getUrl builds the address from the two
 * fields, so both setters should run before the request is made. parseResponse decodes the body as
 * UTF-8 JSON straight into SimpleWeiXinPay, with no Entity wrapper. It then packages that object
 * with the status code and content length.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestHttpUiCallback;
import com.quavozo.app.api.ApiResponseHttp;
import com.quavozo.app.api.impl.entity.SimpleWeiXinPay;
import com.quavozo.app.soup.api.http.HttpApiResponse;

import java.lang.reflect.Type;

import support.vx.lang.Available;

public class WeiXinPayApi extends ApiRequestHttpUiCallback<SimpleWeiXinPay> {
    private String orderNo;
    private String userId;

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

    /**
     * Only the Available is passed up; unlike the socket requests, no numeric code is given.
     */
    public WeiXinPayApi(Available available) {
        super(available);
    }


    @Override
    public ApiResponseHttp<SimpleWeiXinPay> parseResponse(byte[] content, long contentLength, int statusCode) throws Exception {
        // UTF-8 is a charset every Java platform must support, so the declared
        // UnsupportedEncodingException does not arise here.
        String contentStr = new String(content, "UTF-8");
        Gson gson = new Gson();
        Type type = new TypeToken<SimpleWeiXinPay>() {
        }.getType();
        // Gson returns null for an empty body, so the wrapped payload can be null while the status
        // code and length are still set.
        SimpleWeiXinPay o = gson.fromJson(contentStr, type);
        ApiResponseHttp<SimpleWeiXinPay> res = new ApiResponseHttp<SimpleWeiXinPay>(statusCode, contentLength, o);
        return res;
    }

    @Override
    public HttpApiResponse<ApiResponseHttp<SimpleWeiXinPay>> newHttpApiResponse() {
        return new HttpApiResponse<ApiResponseHttp<SimpleWeiXinPay>>();
    }

    @Override
    public String getUrl() {
        // Builds the address by plain concatenation. For example, orderNo "A1" and userId "7" give
        // the base URL followed by "?orderNo=A1&userId=7". A field that was never set appears as
        // the text "null".
        return Constant.WEIXIN_HTTP_URL + "?orderNo=" + getOrderNo() + "&userId=" + getUserId();
    }
}
