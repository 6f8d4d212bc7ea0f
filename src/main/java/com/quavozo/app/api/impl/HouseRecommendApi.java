/*
 * Builds a request for a paged list of House records for one city and reads the reply. The
 * constructor binds the fixed command number 3008 to the given Available. The setters fill
 * cityNamePy, start and rows, and buildContent copies them into a parameter map alongside a
 * constant isIndexQuery flag. parseResponse turns the JSON reply into an ApiResponse.Entity
 * holding a Page<House>, and the two factory methods return empty response holders of the same
 * generic type.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.House;
import com.quavozo.app.api.impl.entity.Page;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

public class HouseRecommendApi extends ApiRequestSocketUiCallback<Page<House>> {

	private String cityNamePy;
	/**
	 * With these defaults, a caller that never uses the setters asks for start 1 with 10 rows.
	 */
	private int start = 1;
	private int rows = 10;

	public HouseRecommendApi(Available available) {
		super(3008, available);
	}

	public String getCityNamePy() {
		return cityNamePy;
	}

	public void setCityNamePy(String cityNamePy) {
		this.cityNamePy = cityNamePy;
	}

	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public int getRows() {
		return rows;
	}

	public void setRows(int rows) {
		this.rows = rows;
	}

	@Override
	public ApiResponse<Page<House>> newApiResponse() {
		return new ApiResponse<Page<House>>();
	}

	@Override
	public ApiResponse.Entity<Page<House>> parseResponse(String s) throws Exception {
		Gson gson = new Gson();
		// The anonymous TypeToken subclass keeps the full nested type. A plain class literal would
		// lose Page<House> to erasure, and Gson would then fill the page with maps instead of
		// House objects.
		Type type = new TypeToken<ApiResponse.Entity<Page<House>>>() {
		}.getType();
		return gson.fromJson(s, type);
	}

	@Override
	public SocketApiResponse<ApiResponse<Page<House>>> newSocketApiResponse() {
		return new SocketApiResponse<ApiResponse<Page<House>>>();
	}

	@Override
	protected Map<String, Object> buildContent() {

		Map<String, Object> content = new HashMap<String, Object>();

		// isIndexQuery is always 1. The int fields are boxed to Integer in the map, and cityNamePy
		// goes in as a null value when it was never set.
		content.put("isIndexQuery", 1);
		content.put("cityNamePy", getCityNamePy());
		content.put("start", getStart());
		content.put("rows", getRows());

		return content;
	}

}
