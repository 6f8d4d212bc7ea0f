/*
 * Central names for the area SQLite tables, the bundled JSON asset files and their data versions,
 * so the schema helper and the area data access refer to the same tables and files.
 */
package com.quavozo.app.util.area;

public class AreaConstants {
	/** 省份表名 */
	public static final String PROVINCE = "area_p";
	/** 城市表名 */
	public static final String CITY = "area_c";
	/** 区域表名 */
	public static final String AREA = "area_a";
	/** 商圈表名 */
	public static final String BUSSINESS = "area_bussiness";
	/** 地铁线 */
	public static final String SUBLINE = "sub_line";
	/** 地铁站 */
	public static final String SUBWAY = "sub_way";
	/** 版本控制表 */
	public static final String VERSION = "area_version";

	/**
	 * AreaData.update skips importing area.json when this equals the version stored for that file.
	 */
	public static final int AREA_VERSION = 1;

	public static final int AREA_SUBWAY_VERSION = 1;

	public static final String AREA_FILE_NAME = "area.json";
	public static final String AREA_SUB_FILE_NAME = "subway.json";
	public static final String AREA_BUSSINESS_FILE_NAME = "searchArea.json";
	public static final int AREA_BUSSINESS_VERSION = 1;
}
