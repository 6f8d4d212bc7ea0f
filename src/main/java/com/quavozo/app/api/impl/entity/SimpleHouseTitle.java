/*
 * Holds a title string and a detail string, both printed by toString.
 */
package com.quavozo.app.api.impl.entity;

public class SimpleHouseTitle {

	public String houseTitle;
	public String houseDetail;

	@Override
	public String toString() {
		return "SimpleHouseTtitle [houseTitle=" + houseTitle + ", houseDetail=" + houseDetail + "]";
	}

}
