/*
 * Holds one house listed by a broker, together with its broker entries and flags, and derives a
 * status label, a house type and the matching label drawable from those flags.
 */
package com.quavozo.app.api.impl.entity;

import com.quavozo.app.R;

import java.util.List;

import support.vx.util.EmptyUtil;

public class BrokerHouseEntry {
	public String houseId;
	public String title;
	public String state;
	public long createTime;
	public String pictureUrl;
	public List<BrokerEntry> list;
	public String viewNum;
	public String isRealHouse;
	public boolean isShowBroker;
	public String authStatus;
	public String quotedPrice;
	public String serviceId;
	public String sincerity;
	public int status;
	public String newRealTag;
	public String propertyType;
	public String bidHouseStatus;
	public long authenticationTime;
	public int isSheng;
	public String isRecommend;
	public int isCanReturn;//是否可以申请退款，0：不可退款，1可退款
	
	/**
	 * authStatus "0" means pending, and "1" depends on state ("0" taken down, anything else
	 * listed); any other authStatus, null included, means rejected. A bidHouseStatus of "5"
	 * overrides all of these with the sold label.
	 */
	public String statusName() {
		String status = "";
		if ("0".equals(authStatus)) {
			status = "待处理";
		} else if ("1".equals(authStatus)) {
			if ("0".equals(state))
				status = "已下架";
			else
				status = "已上架";
		} else {
			status = "未通过";
		}
		if ("5".equals(bidHouseStatus)) {
			status = "已成交";
		}
		return status;
	}
	
	public boolean isRealHouse(){
		return "1".equals(isRealHouse);
	}
	
	/**
	 * Types 2 and 3 share one drawable; for types 0 and 1, isRecommend picks between the other two
	 * drawables.
	 */
	public int getHouseListResTypeIcon() {
		if (getHouseType() == 2 || getHouseType() == 3) {
			return R.drawable.iv_user_baozhen_label;
		} else {
			if ("1".equals(isRecommend)) {
				return R.drawable.iv_user_tuiguang_label;
			} else {
				return R.drawable.iv_user_putong_label;
			}
		}
	}
	
	/**
	 * 获取到房源的类型：0-普通房源，1-推广房源，2-保真房源3-诚售房源
	 * */
	public int getHouseType(){
		// The checks run in priority order, so isSheng 4 together with isRecommend "1" gives 3,
		// not 1.
		if (isSheng == 4) {
            return 3;
		}else if(!EmptyUtil.isEmpty(newRealTag) && "3".equals(newRealTag)){
			return 2;
		}else if("1".equals(isRecommend)){
			return 1;
		}else {
			return 0;
		}
    }
	

}
