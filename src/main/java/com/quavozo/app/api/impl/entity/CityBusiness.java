/*
 * Holds one business area with id, name and pinyin, plus a boolean tag that starts false; the
 * constructors set id and name, and optionally tag.
 */
package com.quavozo.app.api.impl.entity;

public class CityBusiness{
	
	public int id;
	public String name;
	public String pinyin;
	public boolean tag = false; 
	
	public CityBusiness() {
		super();
	}
	
	public CityBusiness(int id, String name) {
		super();
		this.id = id;
		this.name = name;
	}
	
	public CityBusiness(int id, String name, boolean tag) {
		super();
		this.id = id;
		this.name = name;
		this.tag = tag;
	}

	@Override
	public String toString() {
		return "CityBusiness [id=" + id + ", name=" + name + "]";
	}
	
}
