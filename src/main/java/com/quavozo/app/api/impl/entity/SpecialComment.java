/*
 * Holds a list of SpecialCommentInfo entries with the ints sum and extInteger. toString prints the
 * list through each entry's own toString.
 */
package com.quavozo.app.api.impl.entity;

import java.util.List;

public class SpecialComment {

	/**
	 * Null until assigned; sum is a separate field and is not derived from this list's size.
	 */
	public List<SpecialCommentInfo> list;
	public int sum;
	public int extInteger;

	@Override
	public String toString() {
		return "SpecialComment [list=" + list + ", sum=" + sum + ", extInteger=" + extInteger + "]";
	}

}
