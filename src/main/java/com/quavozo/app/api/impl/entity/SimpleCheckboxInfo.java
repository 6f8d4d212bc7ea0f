/*
 * Pairs an id and name with a list position and a boolean flag. toString prints all four.
 */
package com.quavozo.app.api.impl.entity;

/**
 * 通用实体
 *
 */
public class SimpleCheckboxInfo {

	public int index;
	public String id;
	public String name;
	/**
	 * false until set.
	 */
	public boolean flag;

	@Override
	public String toString() {
		return "SimpleCheckboxInfo [index=" + index + ", id=" + id + ", name=" + name + ", flag=" + flag + "]";
	}

}
