/*
 * Uploads one audio file by multipart HTTP POST and reads a SimpleResult from the JSON reply. The
 * caller sets filePath; buildParams wraps it as the single file part "Filedata", getUrl builds the
 * address from the Host base, and parseResponse decodes the UTF-8 body with Gson and stores status
 * code and length with it in an ApiResponseHttp.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.Host;
import com.quavozo.app.api.ApiRequestHttpUiCallback;
import com.quavozo.app.api.ApiResponseHttp;
import com.quavozo.app.api.impl.entity.SimpleResult;
import com.quavozo.app.soup.api.http.HttpApiResponse;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import support.vx.lang.Available;
import support.vx.lang.FileKeyValuePair;
import support.vx.lang.KeyValuePair;
import support.vx.lang.Logx;

public class AudioUploadApi extends ApiRequestHttpUiCallback<SimpleResult> {


    /**
     * Local path of the audio file; it is read only when buildParams runs, so it has to be set
     * before the request builds its parameters.
     */
    private String filePath;

    public AudioUploadApi(Available available) {
        super(available);
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * The voice upload on the HTTP base of Host (the first commit left it empty, so no upload
     * could reach a server).
     */
    private String wrapUrl() throws UnsupportedEncodingException {
        return Host.getPHPAddress() + "upload/voice";
    }


    @Override
    public String getUrl() {
        // wrapUrl declares the checked UnsupportedEncodingException, so it is caught here; if it
        // were thrown, the trace is printed and null is returned as the URL.
        String url = null;
        try {
            url = wrapUrl();
        } catch (UnsupportedEncodingException e) {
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
        // Multipart mode together with POST is what lets the FileKeyValuePair below be sent as a
        // file part.
        return true;
    }

    @Override
    protected List<KeyValuePair> buildParams() {
        List<KeyValuePair> params = new ArrayList<KeyValuePair>();
        // The file goes under the form field "Filedata", the same name AvatarUploadApiStep1 uses
        // for its image.
        params.add(new FileKeyValuePair("Filedata", getFilePath()));
        return params;
    }


    @Override
    public ApiResponseHttp<SimpleResult> parseResponse(byte[] content, long contentLength, int statusCode) throws Exception {
        String result = new String(content, "UTF-8");
        // The raw reply is logged before parsing, so a body that Gson rejects is still visible in
        // the log.
        Logx.d("<<AudioUploadApi<<" + result);
        Gson gson = new Gson();
        // Malformed JSON makes fromJson throw, which leaves parseResponse through its throws
        // clause; an empty body gives a null SimpleResult as the entity.
        SimpleResult sr = gson.fromJson(result, new TypeToken<SimpleResult>() {
        }.getType());
        ApiResponseHttp<SimpleResult> apiResponse = new ApiResponseHttp<SimpleResult>();
        apiResponse.setStatusCode(statusCode);
        // The long length is cast to int before it is stored, whereas AvatarUploadApiStep1 stores
        // it without a cast.
        apiResponse.setContentLength((int) contentLength);
        apiResponse.setEntity(sr);

        return apiResponse;

    }

    @Override
    public HttpApiResponse<ApiResponseHttp<SimpleResult>> newHttpApiResponse() {
        return new HttpApiResponse<ApiResponseHttp<SimpleResult>>();
    }


}
