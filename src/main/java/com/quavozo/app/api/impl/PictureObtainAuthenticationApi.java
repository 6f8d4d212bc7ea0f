/*
 * Sends an HTTP GET-style request, built from the Host address, with the parameters os, t and
 * guid. The body comes back as JSON inside parentheses. parseResponse strips the parentheses,
 * parses the JSON into a Picture with Gson, and wraps it with the status code and length. Caching
 * is turned off for this request.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.Host;
import com.quavozo.app.api.ApiRequestHttpUiCallback;
import com.quavozo.app.api.ApiResponseHttp;
import com.quavozo.app.api.impl.entity.Picture;
import com.quavozo.app.soup.api.http.HttpApiResponse;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import support.vx.lang.Available;
import support.vx.lang.KeyValuePair;
import support.vx.lang.Logx;

public class PictureObtainAuthenticationApi extends
		ApiRequestHttpUiCallback<Picture> {
	private String cityId = "0";

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	private String guid;

	public String getPictureType() {
		return pictureType;
	}

	public void setPictureType(String pictureType) {
		this.pictureType = pictureType;
	}

	/**
	 * Sent as the "t" parameter; it stays "1" unless setPictureType changes it.
	 */
	private String pictureType = "1";

	public String getCityId() {
		return cityId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public PictureObtainAuthenticationApi(Available available) {
		super(available);
	}

	@Override
	public ApiResponseHttp<Picture> parseResponse(byte[] content,
			long contentLength, int statusCode) throws Exception {
		String contentStr = new String(content, "UTF-8");
		Logx.d("PictureObtainAuthenticationApi<<<" + contentStr);
		Gson gson = new Gson();
		Type type = new TypeToken<Picture>() {
		}.getType();
		// the response is JSON wrapped in parentheses
		Picture picture = gson.fromJson(
				contentStr.replace("(", "").replace(")", ""), type);
		System.out.println(contentStr.replace("(", "").replace(")", ""));
		System.out.println(picture.url);
		ApiResponseHttp<Picture> apiResponse = new ApiResponseHttp<Picture>();
		apiResponse.setStatusCode(statusCode);
		apiResponse.setContentLength(contentLength);
		apiResponse.setEntity(picture);
		return apiResponse;
	}

	@Override
	public HttpApiResponse<ApiResponseHttp<Picture>> newHttpApiResponse() {
		return new HttpApiResponse<ApiResponseHttp<Picture>>();
	}

	@Override
	protected List<KeyValuePair> buildParams() {
		List<KeyValuePair> params = new ArrayList<KeyValuePair>();
		// os is always sent with the fixed value "w".
		params.add(new KeyValuePair("os", "w"));
		params.add(new KeyValuePair("t", getPictureType()));
		params.add(new KeyValuePair("guid", getGuid()));

		return params;
	}

	@Override
	public String getUrl() {
		// The path is appended to the address Host returns, so that address must end with a slash
		// for the URL to be well formed.
		return Host.getPHPAddress() + "get.ashx?";
	}

	@Override
	protected boolean isNoCache() {
		// Returning true asks the base HTTP request to bypass any cache, so each call fetches a
		// fresh reply.
		return true;
	}
}
