/*
 * Builds a multipart POST that uploads one local image file as the form part Filedata, with the
 * guid, picture type and maximum count carried in an encoded para query parameter on the picture
 * URL. getUrl fills in a random guid and a maxnum of 10 when they are missing and writes them back
 * into the fields. parseResponse copies every request field into the returned Picture, so it sees
 * those filled-in values only if getUrl ran first. The raw body is decoded as UTF-8 and handed,
 * with the picture type, to the Picture constructor.
 */
package com.quavozo.app.api.impl;

import com.quavozo.app.api.ApiRequestHttpUiCallback;
import com.quavozo.app.api.ApiResponseHttp;
import com.quavozo.app.api.impl.entity.Picture;
import com.quavozo.app.soup.api.http.HttpApiResponse;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import support.vx.lang.Available;
import support.vx.lang.FileKeyValuePair;
import support.vx.lang.KeyValuePair;
import support.vx.util.EmptyUtil;
import support.vx.util.UUIDUtil;

/**
 * 图片上传接口
 */
public class UploadUserPictureApi extends ApiRequestHttpUiCallback<Picture> {
    private String filePath;
    private String guid;
    private int maxnum;
    private String pictureType;
    /**
     * Defaults to "0" and is only copied into the parsed Picture; neither the URL nor the form
     * part carries it.
     */
    private String cityId = "0";

    public UploadUserPictureApi(Available available) {
        super(available);
    }

    public String getGuid() {
        return guid;
    }

    public String getPictureType() {
        return pictureType;
    }

    public int getMaxnum() {
        return maxnum;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getCityId() {
        return cityId;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setPictureType(String pictureType) {
        this.pictureType = pictureType;
    }

    public void setMaxnum(int maxnum) {
        this.maxnum = maxnum;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    @Override
    public ApiResponseHttp<Picture> parseResponse(byte[] content, long contentLength, int statusCode) throws Exception {
        // Decodes the whole body as UTF-8 whatever the headers say; statusCode and contentLength
        // are stored unchanged beside the entity.
        String contentStr = new String(content, "UTF-8");
        Picture picture = new Picture(contentStr, getPictureType());
        picture.cityId = getCityId();
        picture.guid = getGuid();
        picture.pictureType = getPictureType();
        picture.maxnum = getMaxnum();
        picture.filePath = getFilePath();
        ApiResponseHttp<Picture> response = new ApiResponseHttp<>();
        response.setStatusCode(statusCode);
        response.setContentLength(contentLength);
        response.setEntity(picture);
        return response;
    }

    @Override
    public HttpApiResponse<ApiResponseHttp<Picture>> newHttpApiResponse() {
        return new HttpApiResponse<>();
    }

    // Query parameter format: guid^pictureType^maxnum; missing guid and maxnum get defaults
    private String wrapUrl() throws UnsupportedEncodingException {
        String url = Constant.PICTURE_TYPE_USER_URL;
        String guid = getGuid();
        if (EmptyUtil.isEmpty(guid)) {
            guid = UUIDUtil.randomUUID();
            setGuid(guid);
        }
        int maxnum = getMaxnum();
        // Zero and negative values both fall back to 10, and the fallback is saved so that later
        // reads of maxnum agree with what was sent.
        if (maxnum < 1) {
            maxnum = 10;
            setMaxnum(maxnum);
        }
        // For guid abc, type head and maxnum 0 this yields abc^head^10, which URLEncoder sends as
        // abc%5Ehead%5E10; an unset pictureType appears as the text null.
        String para = guid + "^" + getPictureType() + "^" + maxnum;
        return url + "?para=" + URLEncoder.encode(para, "UTF-8");
    }

    @Override
    protected List<KeyValuePair> buildParams() {
        List<KeyValuePair> params = new ArrayList<>();
        params.add(new FileKeyValuePair("Filedata", getFilePath()));
        return params;
    }

    @Override
    public String getUrl() {
        String s;
        try {
            s = wrapUrl();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // On an encoding failure the stack trace is printed and getUrl returns null instead of
            // throwing.
            s = null;
        }
        return s;
    }

    @Override
    protected String getMethod() {
        return "POST";
    }

    @Override
    protected boolean isMultiPart() {
        return true;
    }
}
