/*
 * First of two avatar upload requests: it posts the image file as multipart data to
 * Constant.AVATAR_UPLOAD_URL_STEP_1 and splits the plain-text reply on commas. The guid used in
 * the "para" query parameter is created on demand and kept in the object, so after the request the
 * caller can read it and hand it, together with the split reply, to AvatarUploadApiStep2. Status
 * code and length travel with the split array in an ApiResponseHttp.
 */
package com.quavozo.app.api.impl;

import com.quavozo.app.api.ApiRequestHttpUiCallback;
import com.quavozo.app.api.ApiResponseHttp;
import com.quavozo.app.soup.api.http.HttpApiResponse;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import support.vx.lang.Available;
import support.vx.lang.FileKeyValuePair;
import support.vx.lang.KeyValuePair;
import support.vx.lang.Logx;
import support.vx.util.EmptyUtil;
import support.vx.util.UUIDUtil;

public class AvatarUploadApiStep1 extends ApiRequestHttpUiCallback<String[]> {


    /**
     * Upload id; wrapUrl generates it when empty, so getGuid before getUrl may return null or
     * empty, while after it returns the value actually sent.
     */
    private String guid;
    private String filePath;

    public AvatarUploadApiStep1(Available available) {
        super(available);
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    @Override
    public ApiResponseHttp<String[]> parseResponse(byte[] content, long contentLength, int statusCode) throws Exception {
        String contentStr = new String(content, "UTF-8");
        Logx.d("<<AvatarUploadApiStep1<<" + contentStr);
        // String.split drops trailing empty strings, so "u,k," gives two elements and "u" alone
        // gives one; step two reads element 0 as the picture URL and element 1 as part of its
        // parameter.
        String[] result = contentStr.split(",");
        ApiResponseHttp<String[]> response = new ApiResponseHttp<>();
        response.setStatusCode(statusCode);
        response.setContentLength(contentLength);
        response.setEntity(result);
        return response;
    }

    @Override
    public HttpApiResponse<ApiResponseHttp<String[]>> newHttpApiResponse() {
        return new HttpApiResponse<>();
    }

    private String wrapUrl() throws UnsupportedEncodingException {
        String url = Constant.AVATAR_UPLOAD_URL_STEP_1;
        String para = getGuid();
        // The guid is generated only when missing and stored through setGuid, so repeated getUrl
        // calls reuse one id instead of drawing a new random one each time.
        if (EmptyUtil.isEmpty(para)) {
            para = UUIDUtil.randomUUID();
            setGuid(para);
        }
        // The guid is URL-encoded, so a caller-set value with spaces or ampersands stays one query
        // value; for example "a b" is sent as "a+b".
        return url + "?para=" + URLEncoder.encode(para, "UTF-8");
    }


    @Override
    public String getUrl() {
        String url = null;
        try {
            url = wrapUrl();
        } catch (UnsupportedEncodingException e) {
            // On the checked encoding exception the trace is printed and the URL returned is null.
            e.printStackTrace();
        }
        return url;
    }

    @Override
    protected String getMethod() {
        return "POST";
    }

    @Override
    protected boolean isMultiPart() {
        // Multipart POST is needed for the FileKeyValuePair in buildParams to be sent as a file
        // part.
        return true;
    }

    @Override
    protected List<KeyValuePair> buildParams() {
        List<KeyValuePair> params = new ArrayList<KeyValuePair>();
        // The image goes under the form field "Filedata", the same name the audio upload uses.
        params.add(new FileKeyValuePair("Filedata", getFilePath()));
        return params;
    }

}
