/*
 * Builds a socket API request that sends one field, userId, and turns the JSON reply into a
 * SimpleResult with Gson. The caller sets the user id before the request is built. buildContent
 * reads it only at that point, so an id that was never set goes into the map as a null value.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.SimpleResult;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

public class BackMoney extends ApiRequestSocketUiCallback<SimpleResult>
{
	private String mUserId;

	public BackMoney(Available available)
	{
		// The command number 3087 goes to the base socket request class along with the
		// availability handle.
		super(3087, available);
	}

	public String getUserId()
	{
		return mUserId;
	}

	public void setUserId(String userId)
	{
		mUserId = userId;
	}

	@Override
	public ApiResponse<SimpleResult> newApiResponse()
	{
		return new ApiResponse<SimpleResult>();
	}

	@Override
	public ApiResponse.Entity<SimpleResult> parseResponse(String content) throws Exception
	{
		Gson gson = new Gson();
		// The empty anonymous TypeToken subclass keeps the full generic type, so Gson can build
		// ApiResponse.Entity with a SimpleResult inside; a plain class literal would lose the
		// SimpleResult argument to erasure.
		Type type = new TypeToken<ApiResponse.Entity<SimpleResult>>()
		{
		}.getType();
		return gson.fromJson(content, type);
	}

	@Override
	protected Map<String, Object> buildContent()
	{
		Map<String, Object> params = new HashMap<String, Object>();
		// The key is put even when the id is null.
		params.put("userId", getUserId());
		return params;
	}

	@Override
	public SocketApiResponse<ApiResponse<SimpleResult>> newSocketApiResponse()
	{
		return new SocketApiResponse<ApiResponse<SimpleResult>>();
	}

}
