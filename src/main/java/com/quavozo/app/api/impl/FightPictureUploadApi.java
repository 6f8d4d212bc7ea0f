/*
 * Uploads one local image file as a multipart HTTP POST and wraps the server's text reply in a
 * Picture. getUrl builds the target address from a base URL constant plus a para query value made
 * of guid, picture type and max count joined by ^. When the guid is missing it fills in a random
 * one, when the max is below 1 it uses 10, and it stores both back in the fields. buildParams
 * supplies the file part. parseResponse copies the request fields into the Picture, so values that
 * wrapUrl generated reach the result only if getUrl ran first.
 */
package com.quavozo.app.api.impl;

import android.util.Log;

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
 * 
 */
public class FightPictureUploadApi extends
		ApiRequestHttpUiCallback<Picture> {
	private String mGuid;
	private String mPictureType;
	private int mMaxnum;
	/**
	 * 图片上传固定的城市ID
	 */
	private String cityId = "111";
	private String filePath;

	public FightPictureUploadApi(Available available) {
		super(available);
	}

	public String getGuid() {
		return mGuid;
	}

	public String getPictureType() {
		return mPictureType;
	}

	public int getMaxnum() {
		return mMaxnum;
	}

	public String getFilePath() {
		return filePath;
	}

	public String getCityId() {
		return cityId;
	}

	public void setGuid(String guid) {
		this.mGuid = guid;
	}

	public void setPictureType(String pictureType) {
		this.mPictureType = pictureType;
	}

	public void setMaxnum(int maxnum) {
		this.mMaxnum = maxnum;
	}

	public void setFilePath(String file) {
		this.filePath = file;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	@Override
	public ApiResponseHttp<Picture> parseResponse(byte[] content,
			long contentLength, int statusCode) throws Exception {
		// Reply bytes are read as UTF-8 text; the length and status passed in are stored on the
		// response as given, without checks.
		String contentStr = new String(content, "UTF-8");
		Picture picture = new Picture(contentStr, mPictureType);
		picture.cityId = getCityId();
		picture.guid = getGuid();
		picture.pictureType = getPictureType();
		picture.maxnum = getMaxnum();
		picture.filePath = getFilePath();
		ApiResponseHttp<Picture> response = new ApiResponseHttp<Picture>();
		response.setStatusCode(statusCode);
		response.setContentLength(contentLength);
		response.setEntity(picture);
		return response;
	}

	@Override
	public HttpApiResponse<ApiResponseHttp<Picture>> newHttpApiResponse() {
		return new HttpApiResponse<ApiResponseHttp<Picture>>();
	}

	@Override
	protected List<KeyValuePair> buildParams() {
		List<KeyValuePair> params = new ArrayList<KeyValuePair>();
		// Only the file path is sent as a part, under the key Filedata; guid, type and max count
		// travel in the URL instead.
		params.add(new FileKeyValuePair("Filedata", getFilePath()));
		return params;
	}

	/**
	 * 拼接URL,参数格式GUID^PictureType^MAXNUM
	 */
	private String wrapUrl() throws UnsupportedEncodingException {
		String url = Constant.PICTURE_TYPE_LOGO_URL;
		String guid = getGuid();
		if (EmptyUtil.isEmpty(guid)) {
			guid = UUIDUtil.randomUUID();
			setGuid(guid);
		}
		int maxnum = getMaxnum();
		// Example: maxnum 0 and picture type 2 with an empty guid give para "<uuid>^2^10", which
		// URLEncoder turns into "<uuid>%5E2%5E10" in the query.
		if (maxnum < 1) {
			maxnum = 10;
			setMaxnum(maxnum);
		}

		String para = guid + "^" + getPictureType()
				+ "^" + maxnum;
		url += "?para=" + URLEncoder.encode(para, "UTF-8");
		Log.e("uplodImgPATH=======", url);
		return url;
	}

	@Override
	protected boolean isMultiPart() {
		return true;
	}

	@Override
	public String getUrl() {
		// If encoding fails, the exception is printed and null is returned as the URL.
		String s = null;
		try {
			s = wrapUrl();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return s;
	}

	@Override
	protected String getMethod() {
		return "POST";
	}

}
