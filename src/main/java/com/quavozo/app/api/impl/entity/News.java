/*
 * Groups two news lists, index items and liebiao entries, with a debug text form.
 */
package com.quavozo.app.api.impl.entity;

import java.util.List;

public class News {

	public List<NewsIndex> index;
	public List<NewsList> liebiao;

	@Override
	public String toString() {
		return "News [index=" + index + ", liebiao=" + liebiao + "]";
	}
	
	
}
