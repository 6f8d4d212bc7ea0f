package com.quavozo.app.api.impl.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** 
* @ClassName: PageLikeNew 
* @Description: 资讯照片墙数据结构封装类 
* @param <T> 列表项类型
*/
public class PageLikeNew<T> {
	/**
	 * Items are grouped by string key, one list per key.
	 */
	public Map<String,List<T>> list;
	public ArrayList<String> luckNumStr;
	public String sessionId;
	public String sum;
}
