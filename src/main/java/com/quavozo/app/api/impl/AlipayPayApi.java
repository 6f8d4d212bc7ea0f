/*
 * Asks an HTTP endpoint for the payment input string of one order and returns that string as the
 * response entity. getUrl appends orderNo and userId as query parameters to
 * Constant.ALIPAY_PAY_HTTP_URL; parseResponse decodes the body as UTF-8 JSON, keeps only its
 * "inputInfo" value and copies status code and length alongside.
 */
package com.quavozo.app.api.impl;

import com.quavozo.app.api.ApiRequestHttpUiCallback;
import com.quavozo.app.api.ApiResponseHttp;
import com.quavozo.app.soup.api.http.HttpApiResponse;

import org.json.JSONObject;

import support.vx.lang.Available;

public class AlipayPayApi extends ApiRequestHttpUiCallback<String> {


    private String userId;
    private String orderNo;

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

    public AlipayPayApi(Available available) {
        super(available);
    }

    @Override
    public ApiResponseHttp<String> parseResponse(byte[] content, long contentLength, int statusCode) throws Exception {
        String contentStr = new String(content, "UTF-8");
        System.out.println("contentStr:" + contentStr);
        JSONObject obj = new JSONObject(contentStr);

        ApiResponseHttp<String> response = new ApiResponseHttp<>();
        response.setContentLength(contentLength);
        response.setStatusCode(statusCode);
        // getString throws a JSONException when "inputInfo" is absent, so such a reply fails
        // parsing instead of yielding a null entity.
        response.setEntity(obj.getString("inputInfo"));
        return response;
    }

    @Override
    public HttpApiResponse<ApiResponseHttp<String>> newHttpApiResponse() {
        return new HttpApiResponse<>();
    }

    @Override
    public String getUrl() {
        // Values are joined as plain text, so an unset field shows up as the word null: orderNo 42
        // with no user id gives "?orderNo=42&userId=null".
        return Constant.ALIPAY_PAY_HTTP_URL + "?orderNo=" + getOrderNo() + "&userId=" + getUserId();
    }
}
