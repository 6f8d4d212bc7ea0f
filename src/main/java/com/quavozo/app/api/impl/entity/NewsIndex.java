/*
 * One news index entry made of text fields, timestamps kept as strings, and attached picture
 * records. toString prints every field, including the nested picture list through each picture's
 * own toString.
 */
package com.quavozo.app.api.impl.entity;

import java.util.List;

public class NewsIndex {
	public String id;
	public String bMName ;
	public String createTime ;
	public String description ;
	public String guid;
	public String sMName ;
	public String title ;
	public String type ;
	public List<NewsPictureUrls> pictureUrls;
	public String updateTime;
	public String url;
	@Override
	public String toString() {
		return "NewsIndex [id=" + id + ", bMName=" + bMName + ", createTime="
				+ createTime + ", description=" + description + ", guid="
				+ guid + ", sMName=" + sMName + ", title=" + title + ", type="
				+ type + ", pictureUrls=" + pictureUrls + ", updateTime="
				+ updateTime + ", url=" + url + "]";
	}
	
	
}
