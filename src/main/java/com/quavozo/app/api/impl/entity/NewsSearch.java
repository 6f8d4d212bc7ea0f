/*
 * Result page of a news search: the matching items, a session id, and the total as a string.
 */
package com.quavozo.app.api.impl.entity;

import java.util.List;

public class NewsSearch {
	public List<NewsSearchItem> list;
	public String sessionId;
	public String sum;
	
	@Override
	public String toString() {
		return "NewsSearch [list=" + list + ", sessionId=" + sessionId
				+ ", sum=" + sum + "]";
	}
	
}
