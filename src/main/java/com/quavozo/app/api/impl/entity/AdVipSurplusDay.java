/*
 * Carries three counts, kept as strings, and prints all of them in toString.
 */
package com.quavozo.app.api.impl.entity;

public class AdVipSurplusDay {
	public String indexNum;
	public String listNum;
	public String filterNum;
	@Override
	public String toString() {
		return "AdVipSurplusDay [indexNum=" + indexNum + ", listNum=" + listNum + ", filterNum=" + filterNum + "]";
	}
	
	

}
