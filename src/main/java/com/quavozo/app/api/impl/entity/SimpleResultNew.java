/*
 * Holds a success flag, two int counts and the isRentBasinUser flag, all false or 0 until set.
 */
package com.quavozo.app.api.impl.entity;

public class SimpleResultNew {

	public boolean result;
	public int num;
	public int totalNum;

	/**
	 * 是否是基盘用户
	 */
	public boolean isRentBasinUser;

}
