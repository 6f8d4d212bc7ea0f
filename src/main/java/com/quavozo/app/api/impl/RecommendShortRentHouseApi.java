/*
 * Requests a page of ShortRentHouse items using a request code chosen by the caller. It sends
 * start, rows and keyword as strings, and Gson parses the reply into an ApiResponse.Entity
 * wrapping a Page of ShortRentHouse.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.Page;
import com.quavozo.app.api.impl.entity.ShortRentHouse;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

public class RecommendShortRentHouseApi extends
		ApiRequestSocketUiCallback<Page<ShortRentHouse>> {

	/**
	 * These fields are public and also have accessors. buildContent reads them through the
	 * getters, so values written directly to the fields are sent as well.
	 */
	public String start;
	public String rows;
	public String keyword;

	/**
	 * Takes the request code from the caller and passes it, with the Available, to the base
	 * constructor.
	 */
	public RecommendShortRentHouseApi(Available available, int cmd) {
		super(cmd, available);
	}

	public String getStart() {
		return start;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public String getRows() {
		return rows;
	}

	public void setStart(String start) {
		this.start = start;
	}

	public void setRows(String rows) {
		this.rows = rows;
	}

	@Override
	public ApiResponse<Page<ShortRentHouse>> newApiResponse() {
		return new ApiResponse<Page<ShortRentHouse>>();
	}

	@Override
	public ApiResponse.Entity<Page<ShortRentHouse>> parseResponse(String json)
			throws Exception {
		Gson gson = new Gson();
		// The TypeToken keeps both generic levels, so Gson builds a Page of ShortRentHouse objects
		// rather than untyped maps.
		Type type = new TypeToken<ApiResponse.Entity<Page<ShortRentHouse>>>() {
		}.getType();
		return gson.fromJson(json, type);
	}

	@Override
	public SocketApiResponse<ApiResponse<Page<ShortRentHouse>>> newSocketApiResponse() {
		return new SocketApiResponse<ApiResponse<Page<ShortRentHouse>>>();
	}

	@Override
	protected Map<String, Object> buildContent() {
		// All three keys are put on every call. An unset field goes out as a null value, not as a
		// missing key.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("start", getStart());
		map.put("rows", getRows());
		map.put("keyword", getKeyword());
		return map;
	}
}
