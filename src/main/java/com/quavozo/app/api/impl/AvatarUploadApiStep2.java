/*
 * Second avatar upload request: a GET to Constant.AVATAR_UPLOAD_URL_STEP_2 whose "para" value
 * joins the guid with the second element of step one's split reply, then turns a short text reply
 * into a Picture. step1Result must hold at least two elements before getUrl runs and at least one
 * before parseResponse runs, since both index into it without checks. The Picture's URLs come from
 * step one; only its error flag depends on this reply.
 */
package com.quavozo.app.api.impl;

import com.quavozo.app.api.ApiRequestHttpUiCallback;
import com.quavozo.app.api.ApiResponseHttp;
import com.quavozo.app.api.impl.entity.Picture;
import com.quavozo.app.soup.api.http.HttpApiResponse;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.util.EmptyUtil;
import support.vx.util.UUIDUtil;

public class AvatarUploadApiStep2 extends ApiRequestHttpUiCallback<Picture> {


    private String guid;
    /**
     * Comma-split reply of AvatarUploadApiStep1: index 0 becomes the picture URL, index 1 is
     * appended to the query parameter.
     */
    private String[] step1Result;

    public AvatarUploadApiStep2(Available available) {
        super(available);
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }


    public String[] getStep1Result() {
        return step1Result;
    }

    public void setStep1Result(String[] step1Result) {
        this.step1Result = step1Result;
    }

    @Override
    public ApiResponseHttp<Picture> parseResponse(byte[] content, long contentLength, int statusCode) throws Exception {
        String result = new String(content, "UTF-8");
        Logx.d("<<AvatarUploadApiStep2<<" + result);
        Picture picture = new Picture();
        // The picture starts as an error and is cleared only when the text check passes, so any
        // unexpected reply counts as a failure.
        picture.isError = true;
        // Only replies under 100 characters are searched; a longer body, such as an HTML page,
        // stays an error.
        if (result.length() < 100) {
            result = result.toLowerCase();
            // Lowercasing first makes the check ignore case: a reply "Success" becomes "success",
            // matches the second test, and sets isError to false.
            boolean ok = result.contains("true");
            if (!ok) ok = result.contains("success");
            if (ok) {
                picture.isError = false;
            }
        }

        // The guid is the one wrapUrl settled on, so the Picture carries the same id as the URL
        // that was sent.
        picture.guid = getGuid();
        picture.url = step1Result[0];
        // The thumbnail and full URL are both step one's first element; this reply supplies
        // neither.
        picture.thumUrl = step1Result[0];
        ApiResponseHttp<Picture> apiResponse = new ApiResponseHttp<Picture>();
        apiResponse.setStatusCode(statusCode);
        apiResponse.setContentLength((int) contentLength);
        apiResponse.setEntity(picture);

        return apiResponse;

    }

    @Override
    public HttpApiResponse<ApiResponseHttp<Picture>> newHttpApiResponse() {
        return new HttpApiResponse<ApiResponseHttp<Picture>>();
    }

    private String wrapUrl() throws UnsupportedEncodingException {
        String url = Constant.AVATAR_UPLOAD_URL_STEP_2;
        String para = getGuid();
        if (EmptyUtil.isEmpty(para)) {
            para = UUIDUtil.randomUUID();
            setGuid(para);
        }
        // Worked example: guid "abc" and step1Result ["u", "k"] give para "abc^k", which
        // URLEncoder sends as "abc%5Ek".
        para = para + "^" + step1Result[1];
        return url + "?para=" + URLEncoder.encode(para, "UTF-8");
    }


    @Override
    public String getUrl() {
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
        return "GET";
    }

    @Override
    protected boolean isMultiPart() {
        // A plain GET with no body: everything travels in the "para" query value.
        return false;
    }

}
