/*
 * Holds one area row: numeric id i, name n and coordinate text p. setId maps empty input to 0, and
 * getLocation parses p as "latitude,longitude", returning (0,0) when p is empty.
 */
package com.quavozo.app.util.area;

import com.baidu.mapapi.model.LatLng;

import support.vx.util.EmptyUtil;

/**
 * 区域地区实体
 */
public class AreaEntry {
	public int i;
	public int l;
	public String n;
	public int fid;// 父ID 0表示没有父类
	public String p;// 经纬度


	public String getStrId() {
		return String.valueOf(i);
	}
	public void setId(String id)
	{
		if (!EmptyUtil.isEmpty(id)) {
			this.i = Integer.parseInt(id);
		}else{
			this.i = 0;
		}

	}
	public LatLng getLocation() {
		LatLng latLng=new LatLng(0,0);
		if (!EmptyUtil.isEmpty(p)) {
			 latLng = new LatLng(Double.parseDouble(p.split(",")[0]), Double.parseDouble(p.split(",")[1]));
		}
		return latLng;
	}


	@Override
	public String toString() {
		return "AreaEntry [i=" + i + ", l=" + l + ", n=" + n + ", fid="
				+ fid + ", p=" + p + "]";
	}
}
