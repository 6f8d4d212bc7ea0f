/*
 * Label id and name pair; dictId is an Integer, so it can be null and then prints as "null".
 */
package com.quavozo.app.api.impl.entity;

public class ShortHouseLable {
	
	public Integer dictId;	// 标签id
	public String name;	// 标签名
	
	public String toString(){
		return "ShortHouseLable [dictId=" + dictId + ", name=" + name + "]";
	}
}
