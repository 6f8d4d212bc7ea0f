/*
 * Holds two boolean arrays, vipSate and vipReturn, with no behavior.
 */
package com.quavozo.app.api.impl.entity;

public class VipType {
	public boolean vipSate[];
	public boolean vipReturn[];
}
