/*
 * Holds one rent payment as an integer price and its time in milliseconds.
 */
package com.quavozo.app.api.impl.entity;

public class CheckUserRentPayRecord {
	public int price;
	public long date;  // 时间成（毫秒）

}
