/*
 * Sends an HTTP request to a fixed URL, with six query parameters taken from the setters. It
 * treats the whole response body as plain text: that text becomes the url of a Picture, with no
 * JSON parsing. The caller fills the fields first, because buildParams reads them through the
 * getters when the request is built.
 */
package com.quavozo.app.api.impl;

import com.quavozo.app.api.ApiRequestHttpUiCallback;
import com.quavozo.app.api.ApiResponseHttp;
import com.quavozo.app.api.impl.entity.Picture;
import com.quavozo.app.soup.api.http.HttpApiResponse;

import java.util.ArrayList;
import java.util.List;

import support.vx.lang.Available;
import support.vx.lang.KeyValuePair;

public class PictureAuthenticationApi extends ApiRequestHttpUiCallback<Picture> {
    private String cityId = "0";

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    private String guid;

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    private String userName;

    public String getUserName() {
        return userName;
    }

    public String getPhone() {
        return phone;
    }

    public String getMoney() {
        return money;
    }

    public void setUserName(String userName) {
        this.userName = userName;

    }

    public void setPhone(String phone) {
        this.phone = phone;

    }

    public void setMoney(String money) {
        this.money = money;

    }

    private String phone;
    private String money;
    private String Gender;

    public String getLoginName() {
        return loginName;
    }

    public String getGender() {
        return Gender;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;

    }

    public void setGender(String gender) {
        Gender = gender;
    }

    private String loginName;

    /**
     * Unlike the socket requests, this HTTP request passes no command number, only the
     * availability handle.
     */
    public PictureAuthenticationApi(Available available) {
        super(available);
    }

    @Override
    public ApiResponseHttp<Picture> parseResponse(byte[] content, long contentLength, int statusCode) throws Exception {
        // The bytes are decoded as UTF-8, and the full decoded body, including any whitespace or
        // line break, is stored as picture.url.
        String contentStr = new String(content, "UTF-8");
        System.out.println(">>>>>>" + contentStr);
        Picture picture = new Picture();
        picture.url = contentStr;
        // The status code and content length are copied as given, so callers can check the HTTP
        // status next to the entity.
        ApiResponseHttp<Picture> apiResponse = new ApiResponseHttp<>();
        apiResponse.setStatusCode(statusCode);
        apiResponse.setContentLength(contentLength);
        apiResponse.setEntity(picture);
        return apiResponse;
    }

    @Override
    public HttpApiResponse<ApiResponseHttp<Picture>> newHttpApiResponse() {
        return new HttpApiResponse<>();
    }

    @Override
    protected List<KeyValuePair> buildParams() {
        // Parameter names differ from the field names: phone is sent as "userTel" and money as
        // "Money" with a capital M. Every parameter is added even when its value is null.
        List<KeyValuePair> params = new ArrayList<KeyValuePair>();
        params.add(new KeyValuePair("guid", getGuid()));
        params.add(new KeyValuePair("userName", getUserName()));
        params.add(new KeyValuePair("userTel", getPhone()));
        params.add(new KeyValuePair("Money", getMoney()));
        params.add(new KeyValuePair("Gender", getGender()));
        params.add(new KeyValuePair("loginName", getLoginName()));


        return params;
    }

    @Override
    public String getUrl() {
        // The address is fixed here instead of coming from Host.
        return "http://books.rental-service.example/get.ashx?";
    }

}
