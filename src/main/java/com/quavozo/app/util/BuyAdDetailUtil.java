/*
 * Merges ad-slot records, grouped under the map keys "0", "1" and "2", into at most one
 * BuyAdDetail for each position value 0, 1 and 2. The three groups are scanned in key order, and
 * each list is scanned in its own order. The first record seen for a position creates that
 * position's result and supplies its descriptive fields. Every later record for the same position
 * only appends its date. The map key a record sits under does not decide where it lands; its
 * position field does.
 */
package com.quavozo.app.util;

import com.quavozo.app.api.impl.BuyAdDetail;
import com.quavozo.app.api.impl.entity.HouseAdDetail;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import support.vx.util.EmptyUtil;

public class BuyAdDetailUtil {
	
	/**
	 * 按广告位置 0、1、2 合并 "0"、"1"、"2" 三组数据，同一位置的日期并入 applyDates
	 */
	public static List<BuyAdDetail> convert(Map<String, List<HouseAdDetail>> baseData) {
		// A null or empty map gives null, but a map whose lists hold no position 0–2 records gives
		// an empty list, so callers must handle both.
		if ( EmptyUtil.isEmpty(baseData) ) return null;
		// There is one accumulator per position, and each stays null until a record with that
		// position appears; the null check is how the code tells the first record from later ones.
		BuyAdDetail buyAdDetail_0=null;
		BuyAdDetail buyAdDetail_1=null;
		BuyAdDetail buyAdDetail_2=null;
		List<HouseAdDetail> list;
		// Keys other than "0", "1" and "2" are never read, so records stored under them are
		// dropped; a missing or empty group is skipped.
		list = baseData.get("0");
		if (!EmptyUtil.isEmpty(list)){
			for (HouseAdDetail houseAdDetail : list) {
				// Records whose position is not 0, 1 or 2 fall through every branch and are
				// ignored.
				if (houseAdDetail.position==0) {
					// Only the first record sets cityId, cityName and index. For example, if group
					// "0" holds a position-0 record for city A dated d1 and group "2" holds one
					// for city B dated d2, the result has city A with applyDates [d1, d2].
					if (buyAdDetail_0==null) {
						buyAdDetail_0=new BuyAdDetail();
						buyAdDetail_0.applyDates=new ArrayList<String>();
						buyAdDetail_0.applyDates.add(houseAdDetail.date);
						buyAdDetail_0.cityId=houseAdDetail.cityId;
						buyAdDetail_0.cityName=houseAdDetail.cityName;
						buyAdDetail_0.position=houseAdDetail.position;
						buyAdDetail_0.index=houseAdDetail.index;
					}else {
						// Later records add only their date: repeated dates are appended again,
						// and differing city or index values are not compared.
						buyAdDetail_0.applyDates.add(houseAdDetail.date);
					}
				}else if (houseAdDetail.position==1) {
					if (buyAdDetail_1==null) {
						buyAdDetail_1=new BuyAdDetail();
						buyAdDetail_1.applyDates=new ArrayList<String>();
						buyAdDetail_1.applyDates.add(houseAdDetail.date);
						buyAdDetail_1.cityId=houseAdDetail.cityId;
						buyAdDetail_1.cityName=houseAdDetail.cityName;
						buyAdDetail_1.position=houseAdDetail.position;
						buyAdDetail_1.index=houseAdDetail.index;
					}else {
						buyAdDetail_1.applyDates.add(houseAdDetail.date);
					}
				}else if (houseAdDetail.position==2) {
					if (buyAdDetail_2==null) {
						buyAdDetail_2=new BuyAdDetail();
						buyAdDetail_2.applyDates=new ArrayList<String>();
						buyAdDetail_2.applyDates.add(houseAdDetail.date);
						buyAdDetail_2.cityId=houseAdDetail.cityId;
						buyAdDetail_2.cityName=houseAdDetail.cityName;
						buyAdDetail_2.position=houseAdDetail.position;
						buyAdDetail_2.index=houseAdDetail.index;
						// Position 2 also carries the district, item position, price range, room
						// and subway fields, again taken from the first position-2 record only.
						buyAdDetail_2.dinstinctId=houseAdDetail.dinstinctId;
						buyAdDetail_2.distinctName=houseAdDetail.distinctName;
						buyAdDetail_2.itemPosition=houseAdDetail.itemPosition;
						buyAdDetail_2.priceRange=houseAdDetail.priceRange;
						buyAdDetail_2.room=houseAdDetail.room;
						buyAdDetail_2.subwayId=houseAdDetail.subwayId;
						buyAdDetail_2.subwayName=houseAdDetail.subwayName;
					}else {
						buyAdDetail_2.applyDates.add(houseAdDetail.date);
					}
				}
			}
		}

		// The second group repeats the same per-position merge, so its dates land after those from
		// group "0".
		list = baseData.get("1");
		if (!EmptyUtil.isEmpty(list)){
			for (HouseAdDetail houseAdDetail : list) {
				if (houseAdDetail.position==0) {
					if (buyAdDetail_0==null) {
						buyAdDetail_0=new BuyAdDetail();
						buyAdDetail_0.applyDates=new ArrayList<String>();
						buyAdDetail_0.applyDates.add(houseAdDetail.date);
						buyAdDetail_0.cityId=houseAdDetail.cityId;
						buyAdDetail_0.cityName=houseAdDetail.cityName;
						buyAdDetail_0.position=houseAdDetail.position;
						buyAdDetail_0.index=houseAdDetail.index;
					}else {
						buyAdDetail_0.applyDates.add(houseAdDetail.date);
					}
				}else if (houseAdDetail.position==1) {
					if (buyAdDetail_1==null) {
						buyAdDetail_1=new BuyAdDetail();
						buyAdDetail_1.applyDates=new ArrayList<String>();
						buyAdDetail_1.applyDates.add(houseAdDetail.date);
						buyAdDetail_1.cityId=houseAdDetail.cityId;
						buyAdDetail_1.cityName=houseAdDetail.cityName;
						buyAdDetail_1.position=houseAdDetail.position;
						buyAdDetail_1.index=houseAdDetail.index;
					}else {
						buyAdDetail_1.applyDates.add(houseAdDetail.date);
					}
				}else if (houseAdDetail.position==2) {
					if (buyAdDetail_2==null) {
						buyAdDetail_2=new BuyAdDetail();
						buyAdDetail_2.applyDates=new ArrayList<String>();
						buyAdDetail_2.applyDates.add(houseAdDetail.date);
						buyAdDetail_2.cityId=houseAdDetail.cityId;
						buyAdDetail_2.cityName=houseAdDetail.cityName;
						buyAdDetail_2.position=houseAdDetail.position;
						buyAdDetail_2.index=houseAdDetail.index;
						buyAdDetail_2.dinstinctId=houseAdDetail.dinstinctId;
						buyAdDetail_2.distinctName=houseAdDetail.distinctName;
						buyAdDetail_2.itemPosition=houseAdDetail.itemPosition;
						buyAdDetail_2.priceRange=houseAdDetail.priceRange;
						buyAdDetail_2.room=houseAdDetail.room;
						buyAdDetail_2.subwayId=houseAdDetail.subwayId;
						buyAdDetail_2.subwayName=houseAdDetail.subwayName;
					}else {
						buyAdDetail_2.applyDates.add(houseAdDetail.date);
					}
				}
			}
		}

		// This is the third and last group, so its dates come last in each applyDates list.
		list = baseData.get("2");
		if (!EmptyUtil.isEmpty(list)){
			for (HouseAdDetail houseAdDetail : list) {
				if (houseAdDetail.position==0) {
					if (buyAdDetail_0==null) {
						buyAdDetail_0=new BuyAdDetail();
						buyAdDetail_0.applyDates=new ArrayList<String>();
						buyAdDetail_0.applyDates.add(houseAdDetail.date);
						buyAdDetail_0.cityId=houseAdDetail.cityId;
						buyAdDetail_0.cityName=houseAdDetail.cityName;
						buyAdDetail_0.position=houseAdDetail.position;
						buyAdDetail_0.index=houseAdDetail.index;
					}else {
						buyAdDetail_0.applyDates.add(houseAdDetail.date);
					}
				}else if (houseAdDetail.position==1) {
					if (buyAdDetail_1==null) {
						buyAdDetail_1=new BuyAdDetail();
						buyAdDetail_1.applyDates=new ArrayList<String>();
						buyAdDetail_1.applyDates.add(houseAdDetail.date);
						buyAdDetail_1.cityId=houseAdDetail.cityId;
						buyAdDetail_1.cityName=houseAdDetail.cityName;
						buyAdDetail_1.position=houseAdDetail.position;
						buyAdDetail_1.index=houseAdDetail.index;
					}else {
						buyAdDetail_1.applyDates.add(houseAdDetail.date);
					}
				}else if (houseAdDetail.position==2) {
					if (buyAdDetail_2==null) {
						buyAdDetail_2=new BuyAdDetail();
						buyAdDetail_2.applyDates=new ArrayList<String>();
						buyAdDetail_2.applyDates.add(houseAdDetail.date);
						buyAdDetail_2.cityId=houseAdDetail.cityId;
						buyAdDetail_2.cityName=houseAdDetail.cityName;
						buyAdDetail_2.position=houseAdDetail.position;
						buyAdDetail_2.index=houseAdDetail.index;
						buyAdDetail_2.dinstinctId=houseAdDetail.dinstinctId;
						buyAdDetail_2.distinctName=houseAdDetail.distinctName;
						buyAdDetail_2.itemPosition=houseAdDetail.itemPosition;
						buyAdDetail_2.priceRange=houseAdDetail.priceRange;
						buyAdDetail_2.room=houseAdDetail.room;
						buyAdDetail_2.subwayId=houseAdDetail.subwayId;
						buyAdDetail_2.subwayName=houseAdDetail.subwayName;
					}else {
						buyAdDetail_2.applyDates.add(houseAdDetail.date);
					}
				}
			}
		}

		// Results are added in position order 0, 1, 2, skipping positions that never appeared, so
		// the list holds zero to three entries.
		List<BuyAdDetail> ads=new ArrayList<BuyAdDetail>();

		if (buyAdDetail_0!=null) {
			ads.add(buyAdDetail_0);
		}
		if (buyAdDetail_1!=null) {
			ads.add(buyAdDetail_1);
		}
		if (buyAdDetail_2!=null) {
			ads.add(buyAdDetail_2);
		}
		return ads;
	}
}
