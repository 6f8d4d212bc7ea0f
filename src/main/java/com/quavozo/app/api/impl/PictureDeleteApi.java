/*
 * Deletes a picture through a plain HTTP request rather than a socket code. buildParams turns the
 * five fields into form pairs, getUrl names the endpoint constant, and parseResponse reduces any
 * body to a SimpleResult whose result is the string "true" or "false". The transport's status code
 * and content length are copied into the response unchanged, so callers can inspect them even when
 * the result is "false".
 */
package com.quavozo.app.api.impl;

import com.quavozo.app.api.ApiRequestHttpUiCallback;
import com.quavozo.app.api.ApiResponseHttp;
import com.quavozo.app.api.impl.entity.SimpleResult;
import com.quavozo.app.soup.api.http.HttpApiResponse;

import java.util.ArrayList;
import java.util.List;

import support.vx.lang.Available;
import support.vx.lang.KeyValuePair;
import support.vx.lang.Logx;

public class PictureDeleteApi extends ApiRequestHttpUiCallback<SimpleResult> {
    private String guid;
    private String id;
    /**
     * cityId starts as "0" and is sent with that value unless setCityId replaces it.
     */
    private String cityId = "0";
    private String pictureType;
    /**
     * minnum is an int that defaults to 0 and is turned into text only when the params are built.
     */
    private int minnum;

    /**
     * No request code is passed to the parent, because the endpoint comes from getUrl instead.
     */
    public PictureDeleteApi(Available available) {
        super(available);
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getPictureType() {
        return pictureType;
    }

    public void setPictureType(String pictureType) {
        this.pictureType = pictureType;
    }

    public int getMinnum() {
        return minnum;
    }

    public void setMinnum(int minnum) {
        this.minnum = minnum;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    @Override
    public ApiResponseHttp<SimpleResult> parseResponse(byte[] bytes, long length, int statusCode) throws Exception {
        // The body is always decoded as UTF-8, whatever charset the server declares.
        String result = new String(bytes,"UTF-8");
        SimpleResult simpleResult = new SimpleResult();
        // Starting from "false" means that every path which does not find success reports failure.
        simpleResult.result = "false";
        // A short body containing "true" means success; a long body is treated as an error page
        if(result.length()<100)
        {
            // The match is case-insensitive and can fall anywhere in the text. A 15-character body
            // {"result":true} becomes "true", while a 120-character body is logged and stays
            // "false" even if it contains true.
            boolean success = result.toLowerCase().contains("true");
            if(success)
            {
                simpleResult.result = "true";
            }
        }
        else {
            Logx.e("error response>>"+result);
        }
        ApiResponseHttp<SimpleResult> response = new ApiResponseHttp<SimpleResult>();
        response.setStatusCode(statusCode);
        response.setContentLength(length);
        response.setEntity(simpleResult);
        return response;
    }

    @Override
    public HttpApiResponse<ApiResponseHttp<SimpleResult>> newHttpApiResponse() {
        return new HttpApiResponse<ApiResponseHttp<SimpleResult>>();
    }

    @Override
    protected List<KeyValuePair> buildParams() {
        List<KeyValuePair> params = new ArrayList<KeyValuePair>();
        // Every pair is added even when its value is null. The picture type is sent under the
        // lowercase key picturetype.
        params.add(new KeyValuePair("guid", getGuid()));
        params.add(new KeyValuePair("picturetype", getPictureType()));
        // String.valueOf turns the default 0 into "0", so minnum is never missing from the form.
        params.add(new KeyValuePair("minnum", String.valueOf(getMinnum())));
        params.add(new KeyValuePair("id", getId()));
        params.add(new KeyValuePair("cityId", getCityId()));
        return params;
    }

    @Override
    public String getUrl() {
        return Constant.HOUSE_PICTURE_DELET_URL;
    }

    @Override
    protected boolean isNoCache() {
        return true;
    }
}
