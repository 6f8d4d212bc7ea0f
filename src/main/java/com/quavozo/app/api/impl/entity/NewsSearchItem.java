/*
 * One news search hit, naming its source, inner code, news id, title and update time, with a debug
 * text form.
 */
package com.quavozo.app.api.impl.entity;

public class NewsSearchItem {
	public String from;
	public String innerCode;
	public String newsId;
	public String title;
	public String updateTime;
	@Override
	public String toString() {
		return "NewsSearchItem [from=" + from + ", innerCode=" + innerCode
				+ ", newsId=" + newsId + ", title=" + title + ", updateTime="
				+ updateTime + "]";
	}
	
	
}
