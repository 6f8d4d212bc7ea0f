/*
 * Holds one address entry with province, city and area ids and names, contact and user; cityId
 * alone is an int.
 */
package com.quavozo.app.api.impl.entity;

// 地址条目
public class AddressEntry{

	public String areaId;
	public String areaName;
	public String cityName;
	public int    cityId;
	public String detailAddress;

	public String mobile;
	public String provinceId;
	public String provinceName;
	public String realName;
	public String userId;

}
