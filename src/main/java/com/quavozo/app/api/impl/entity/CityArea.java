/*
 * Holds one node of a city area tree, with name, pinyin, level and coordinates stored as strings,
 * and turns the coordinates into a map LatLng.
 */
package com.quavozo.app.api.impl.entity;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class CityArea {
	public String id;
	public String name;
	public String pinyin;
	public List<CityArea> childList;
	public int level;
	public String lng;
	public String lat;
	
	public CityArea() {
		super();
	}
	@Override
	public String toString() {
		return "CityArea [id=" + id + ", name=" + name + "]";
	}
	
	
	/**
	 * Returns null when lat or lng is null or not a number; the exception is printed, not thrown.
	 */
	public LatLng getLocation(){
		LatLng latLng = null;
		try {
			latLng = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return latLng;
	}
}
