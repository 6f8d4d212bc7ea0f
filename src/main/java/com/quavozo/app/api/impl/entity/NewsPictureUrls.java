/*
 * One picture attached to a news item, with its id, type and URL.
 */
package com.quavozo.app.api.impl.entity;

public class NewsPictureUrls {
	public String id;
	public String pictureType ;
	public String url ;
	@Override
	public String toString() {
		return "NewsPictureUrls [id=" + id + ", pictureType=" + pictureType
				+ ", url=" + url + "]";
	}
	
	
}
