/*
 * Wraps one result string, which toString prints.
 */
package com.quavozo.app.api.impl.entity;

public class UserDividendInfo {

	public String result;

	@Override
	public String toString() {
		return "UserDividendInfo [result=" + result + "]";
	}

}
