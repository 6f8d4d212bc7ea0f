/*
 * Uploads one house picture as a multipart HTTP POST. The file goes in a "Filedata" part, and the
 * guid, picture type, maximum count and city are packed into a caret-separated "para" query value.
 * getUrl builds that query through wrapUrl, which also fills in a random guid and a default
 * maximum of 10 and stores them back through the setters. parseResponse later decodes the body as
 * UTF-8 into a Picture and copies this object's current settings onto it. Because wrapUrl stores
 * these values, the Picture carries the same guid and maxnum that were sent, and reusing this
 * object keeps that guid.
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

public class HousePictureUploadApi extends ApiRequestHttpUiCallback<Picture> {

    private String guid;

    private String pictureType;

    private int maxnum;

    private String filePath;

    /**
     * Starts non-empty, so the city segment is appended to para unless a caller sets it to empty
     * or null.
     */
    private String cityId = "111";

    public HousePictureUploadApi(Available available) {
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
        // The raw body is read as UTF-8 text and handed to the Picture constructor together with
        // the picture type.
        String value = new String(content, "UTF-8");
        Picture result = new Picture(value, this.getPictureType());

        // These assignments overwrite whatever the constructor set for these fields with the
        // request's own values.
        result.cityId = this.getCityId();
        result.guid = this.getGuid();
        result.pictureType = getPictureType();
        result.maxnum = getMaxnum();
        result.filePath = getFilePath();

        // The status code and length are copied from the transport, and the Picture is set as the
        // entity.
        ApiResponseHttp<Picture> response = new ApiResponseHttp<Picture>();
        response.setStatusCode(statusCode);
        response.setContentLength(contentLength);
        response.setEntity(result);
        return response;
    }

    @Override
    public HttpApiResponse<ApiResponseHttp<Picture>> newHttpApiResponse() {
        return new HttpApiResponse<ApiResponseHttp<Picture>>();
    }

    /**
     * Protected so a subclass can point the same upload logic at another address.
     */
    protected String getUploadUrl() {
        return Constant.HOUSE_PICTURE_UPLOAD_URL;
    }

    private String wrapUrl() throws UnsupportedEncodingException {
        String url = getUploadUrl();

        String guid = getGuid();
        // A missing guid is generated once and saved, so later calls to getUrl and parseResponse
        // see the same value.
        if (EmptyUtil.isEmpty(guid)) {
            guid = UUIDUtil.randomUUID();
            setGuid(guid);
        }

        int maxnum = getMaxnum();
        // Any maxnum of zero or less becomes 10 and is saved. For example, with maxnum 0 the para
        // segment reads 10.
        if (maxnum < 1) {
            maxnum = 10;
            setMaxnum(maxnum);
        }

        String cityId = getCityId();

        // For example, guid g, type ROOM, maxnum 10 and cityId 111 give g^ROOM^10^111; the city
        // part is skipped when cityId is empty.
        String para = guid + "^" + this.getPictureType() + "^" + maxnum;
        if (!EmptyUtil.isEmpty(cityId)) {
            para += ("^" + cityId);
        }

        // The two special types replace para entirely. LIVINGROOM becomes the second segment, and
        // the original type is appended last after cityId. For example, BEDROOM with g, 10 and 111
        // gives g^LIVINGROOM^10^111^BEDROOM.
        if ("ALIVINGROOM".equalsIgnoreCase(getPictureType())) {
            para = guid + "^LIVINGROOM^" + maxnum + "^" + cityId + "^ALIVINGROOM";
        } else if ("BEDROOM".equalsIgnoreCase(getPictureType())) {
            para = guid + "^LIVINGROOM^" + maxnum + "^" + cityId + "^BEDROOM";
        }

        // The whole para string is URL-encoded as one query value, so the carets travel encoded.
        return url + "?" + "para=" + URLEncoder.encode(para, "UTF-8");
    }

    @Override
    protected List<KeyValuePair> buildParams() {
        List<KeyValuePair> param = new ArrayList<KeyValuePair>();
        // Only one part is sent, the file read from filePath under the name "Filedata"; the other
        // settings travel in the URL.
        param.add(new FileKeyValuePair("Filedata", getFilePath()));
        return param;
    }

    @Override
    public String getUrl() {
        String url = null;
        try {
            // UTF-8 is a charset every Java runtime must support, so this exception is not
            // expected. If it did occur, the method would return null.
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
        return true;
    }
}
