/*
 * Stores a contact name and phone plus sex, start-time and stop-time selections, each as an id
 * with its display text.
 */
package com.quavozo.app.api.impl.entity;

public class SimpleHouseContact {

	public String contactName;
	public String contactSexId;
	public String contactSexText;
	public String contactPhone;
	/**
	 * Id and text are separate fields, and nothing here keeps them in step, so setting one leaves
	 * the other unchanged.
	 */
	public String startTimeId;
	public String startTimeText;
	public String stopTimeId;
	public String stopTimeText;

	@Override
	public String toString() {
		return "SimpleHouseContact [contactName=" + contactName + ", contactSexId=" + contactSexId + ", contactSexText=" + contactSexText
				+ ", contactPhone=" + contactPhone + ", startTimeId=" + startTimeId + ", startTimeText=" + startTimeText + ", stopTimeId="
				+ stopTimeId + ", stopTimeText=" + stopTimeText + "]";
	}

}
