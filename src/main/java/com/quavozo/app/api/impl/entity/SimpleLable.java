/*
 * Pairs a label id with its name, both printed together by toString.
 */
package com.quavozo.app.api.impl.entity;

public class SimpleLable {

	public String labelId;
	public String labelName;

	@Override
	public String toString() {
		return "SimpleLable [labelId=" + labelId + ", labelName=" + labelName + "]";
	}

}
