/*
 * Asks the server for payment signing data for one order. Both parameters are built into the URL
 * query string instead of a parameter list. The JSON body is parsed straight into a
 * QMoneyPayResult with Gson, not through the ApiResponse.Entity wrapper that the socket requests
 * use. Set the order number and user id before the URL is read.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.Host;
import com.quavozo.app.api.ApiRequestHttpUiCallback;
import com.quavozo.app.api.ApiResponseHttp;
import com.quavozo.app.soup.api.http.HttpApiResponse;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;

import support.vx.lang.Available;

public class QMoneyPayApi extends ApiRequestHttpUiCallback<QMoneyPayResult> {
	private String userId;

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

	private String orderNo;
	public QMoneyPayApi(Available available) {
		super(available);
	}

	@Override
	public ApiResponseHttp<QMoneyPayResult> parseResponse(byte[] content,
			long contentLength, int statusCode) throws Exception {
		String contentStr = new String(content, "UTF-8");
		Gson gson = new Gson();
		Type type = new TypeToken<QMoneyPayResult>() {
		}.getType();
		// Gson returns null for an empty body, so the entity can be null even when the status code
		// is set.
		QMoneyPayResult entity = gson.fromJson(contentStr, type);
		ApiResponseHttp<QMoneyPayResult> response = new ApiResponseHttp<QMoneyPayResult>();
		response.setContentLength(contentLength);
		response.setStatusCode(statusCode);
		response.setEntity(entity);
		return response;
	}

	@Override
	public HttpApiResponse<ApiResponseHttp<QMoneyPayResult>> newHttpApiResponse() {
		return new HttpApiResponse<ApiResponseHttp<QMoneyPayResult>>();
	}

	@Override
	public String getUrl() {
		// Each value is URL-encoded first. For example, order "A 1&" is sent as orderNo=A+1%26, so
		// a "&" in it cannot start a new parameter.
		return Host.getPHPAddress()+"billPay/getSignInfo?orderNo="+encodeParam(getOrderNo())+"&userId="+encodeParam(getUserId());
	}

	private static String encodeParam(String value) {
		try {
			// String.valueOf turns a null value into the text "null", so an unset field is sent as
			// orderNo=null rather than throwing.
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Java always supports UTF-8, so this branch is not reached in practice; it turns the
			// checked exception into an unchecked one.
			throw new IllegalStateException(e);
		}
	}
}
