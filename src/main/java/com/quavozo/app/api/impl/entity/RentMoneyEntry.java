package com.quavozo.app.api.impl.entity;

import java.util.List;

/**
 * Groups one house's chip details, rate options and buy records, and toString prints all four
 * fields.
 */
public class RentMoneyEntry {

	public ChipInfo chipInfo;
	public List<Rate> rates;
	public House houseInfo;
	public List<RentMoneyRecordEntry> buyRecords;

	@Override
	public String toString() {
		return "RentMoneyEntry [buyRecords=" + buyRecords + ", chipInfo="
				+ chipInfo + ", rates=" + rates + ", houseInfo=" + houseInfo
				+ "]";
	}

	/**
	 * ChipInfo and Rate are inner classes, not static ones, so creating either directly needs an
	 * enclosing RentMoneyEntry instance.
	 */
	public class ChipInfo {
		public String endTime;
		public String houseId;
		public int hasBuyAmount;
		public String showLabel;
		public String startTime;
		public int totalAmount;
	}

	public class Rate {
		public int month;
		public double rate;
		public long remainMinute;
	}
}
