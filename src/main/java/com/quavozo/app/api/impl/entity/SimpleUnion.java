/*
 * Pairs a boolean result with the string tn, and both appear in toString.
 */
package com.quavozo.app.api.impl.entity;

public class SimpleUnion {

	public boolean result;
	public String tn;

	@Override
	public String toString() {
		return "SimpleUnion [result=" + result + ", tn=" + tn + "]";
	}

}
