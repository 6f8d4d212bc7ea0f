/*
 * Paged list of MapItem entries. MapItem is a non-static inner class, so each one needs an
 * enclosing PageLikeMap to be constructed.
 */
package com.quavozo.app.api.impl.entity;

import java.util.ArrayList;

public class PageLikeMap {

	public ArrayList<MapItem> list;
	public String sessionId;
	public String sum;
	
	public class MapItem{
		public int id;
		public String img;
		public String name;
		public int num;
		public String position;
	}
}
