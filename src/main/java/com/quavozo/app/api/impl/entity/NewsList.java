/*
 * One article in the news list. It is like a NewsIndex entry but adds abstracts, dCount, isApp,
 * typeL and words. All values, counts and flags included, are strings, and toString prints every
 * field and the picture list.
 */
package com.quavozo.app.api.impl.entity;

import java.util.List;

public class NewsList {
	public String id;
	public String abstracts  ;
	public String createTime ;
	public String dCount;
	public String description ;
	public String guid ;
	public String isApp ;
	public String title ;
	public String type ;
	public String typeL ;
	public List<NewsPictureUrls> pictureUrls;
	public String updateTime;
	public String words;
	@Override
	public String toString() {
		return "NewsList [id=" + id + ", abstracts=" + abstracts
				+ ", createTime=" + createTime + ", dCount=" + dCount
				+ ", description=" + description + ", guid=" + guid
				+ ", isApp=" + isApp + ", title=" + title + ", type=" + type
				+ ", typeL=" + typeL + ", pictureUrls=" + pictureUrls
				+ ", updateTime=" + updateTime + ", words=" + words + "]";
	}
	
	
}
