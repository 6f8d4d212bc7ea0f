/*
 * Holds one short-rent listing as public fields and turns two of its codes into display names.
 * getHouseTypeName maps the houseType string and getRentTypeName maps the rentType string, each by
 * exact string comparison. Neither method reads or changes any other field. toString joins most
 * fields into one line for logging, pictureList included.
 */
package com.quavozo.app.api.impl.entity;

import java.io.Serializable;
import java.util.List;

public class ShortRentHouse implements Serializable{
	/**
	 * Fixed so that serialized copies stay readable while the field layout stays compatible.
	 * Serializing works only if pictureList and its Picture elements are themselves serializable.
	 */
	private static final long serialVersionUID = 1L;

	public String houseId;    			// 房源ID
	public String guid;					// guid
	public String userId;    			// 用户ID
	public String businessId;    		// 商圈ID
	public String provinceId;    		// 省ID
	public String cityId;				// 城市ID
	/**
	 * lat and lng are primitives, so an unassigned position reads as 0.0.
	 */
	public double lat;  				// 纬度
	public double lng;  				// 经度
	public String areaId;    			// 行政区ID
	public String address;   		 	// 详细地址
	public String rentType;   			// 租住类型 ，1：整套房子-对应公寓，2：独立房间，3：合租房间 
	public String houseType;			// 房源类型 ，1住宅，2四合院，3民宿，4别墅，5公寓, 6酒店式公寓 ，7农家乐
	public String room;    				// 房
	public String hall;    				// 厅
	public String toilet;    			// 卫
	public String kitchen;    			// 厨
	public String balcony;    			// 阳台
	public String bed;    				// 床
	public String square;    			// 面积（平方米）
	public String peopleNumber;   		// 可入住人数
	public String title;    			// 房源标题
	public String features;    			// 房源特色，多个特色逗号间隔
	public String facilities;    		// 房源设施，多个设施之间逗号间隔
	public String houseRemark;    		// 发房备注
	/**
	 * An int, so it is 0 until assigned, which is not one of the listed states.
	 */
	public int status;					// 房源状态 ，1待审核，2待出租中，3已锁定， 4租出
	public String mainPicId;			// 图片guid
	public String mainPicType;			//图片Type,1：室内图，2：外景图，3：配套图，4：户型图
	public String rentDays;				// 可租住天数 ，多个逗号间隔（如：2，7，31，92，168）
	public String rentPrice;			// 日租金
	public String contact;   			// 房东姓名
	public String mobile;     			// 联系方式
	public String createTime;    		// 创建时间
	public String payStatus;			// 支付状态，1：可支付，2：不可支付
	public String areaName;				// 行政区名称
	public String businessName;   		// 商圈名
	public String cityName;		   		// 城市名
	public String auditState;			// 审核状态,1:待审核，2：审核不通过
	public int orderSum;				// 当前状态下的订单数量
	public String rentBeforeDays;		// 可提前天数，格式：7,14,21
	public String deductDays;			// 最少扣费天数，格式（多个逗号间隔）：1，3，5
	public String districtName;			// 区域名称
	public String pictureUrl;			// 首图地址
	public String updateTime;			// 更新时间
	/**
	 * Null until assigned; toString then prints "null" for it.
	 */
	public List<Picture> pictureList;	// 图片列表
	public int hasCert;  				// 房东是否提交保证金证明：1：已提交，0：未提交 
	public String position;  			// 按距离搜索显示的排序位置 
	public String pictrueId;           // 图片ID
	public String pictrueType;			// (图片类型,1: 室内图;2:外景图;3:配套图;4:户型图)
	public String pictureSize;			//图片的尺寸大小  格式：宽和高以星号分隔
	
	/**
	 * Not included in toString.
	 */
	public String userLogo;
	

	@Override
	public String toString() {
		// Built by plain concatenation. Null fields print as "null", and pictureList prints
		// through List.toString, which calls each element's toString.
		return "ShortRentHouse [houseId=" + houseId + ", userId=" + userId
				+ ", businessId=" + businessId + ", provinceId=" + provinceId
				+ ", cityId=" + cityId + ", lat=" + lat + ", lng=" + lng
				+ ", areaId=" + areaId + ", address=" + address + ", rentType="
				+ rentType + ", houseType=" + houseType + ", room=" + room
				+ ", hall=" + hall + ", toilet=" + toilet + ", kitchen="
				+ kitchen + ", balcony=" + balcony + ", bed=" + bed
				+ ", square=" + square + ", peopleNumber=" + peopleNumber
				+ ", title=" + title + ", features=" + features
				+ ", facilities=" + facilities + ", houseRemark=" + houseRemark
				+ ", guid=" + guid + ", mainPicId=" + mainPicId
				+ ", mainPicType=" + mainPicType + ", rentDays=" + rentDays
				+ ", rentPrice=" + rentPrice + ", contact=" + contact
				+ ", mobile=" + mobile + ", createTime=" + createTime
				+ ", status=" + status + ", payStatus=" + payStatus
				+ ", areaName=" + areaName + ", businessName=" + businessName
				+ ", cityName=" + cityName + ", auditState=" + auditState
				+ ", orderSum=" + orderSum + ", rentBeforeDays="
				+ rentBeforeDays + ", deductDays=" + deductDays
				+ ", districtName=" + districtName + ", pictureUrl="
				+ pictureUrl + ", updateTime=" + updateTime + ", pictureList="
				+ pictureList + ", position=" + position + ", pictrueType="
				+ pictrueType + ", pictrueId=" + pictrueId + ", pictureSize="
				+ pictureSize + "]";
	}
	
	/**
	 * The literal goes first in each equals call, so a null houseType does not throw. It simply
	 * matches nothing.
	 */
	public String getHouseTypeName() {
		String houseTypeName = "";
		// Exact match only, so " 3" or "03" falls through. Example: houseType "5" gives 公寓, while
		// "8" or null returns the initial empty string.
		if ("1".equals(houseType)) {
			houseTypeName = "住宅";
		} else if ("2".equals(houseType)) {
			houseTypeName = "四合院";
		} else if ("3".equals(houseType)) {
			houseTypeName = "民宿";
		} else if ("4".equals(houseType)) {
			houseTypeName = "别墅";
		} else if ("5".equals(houseType)) {
			houseTypeName = "公寓";
		}else if ("6".equals(houseType)) {
			houseTypeName = "酒店式公寓";
		}else if ("7".equals(houseType)) {
			houseTypeName = "农家乐";
		}

		return houseTypeName;

	}
	
	/**
	 * 返回条目类型1：整套房子-对应公寓，2：独立房间，3：合租房间
	 * @return
	 */
	public String getRentTypeName(){
		// Same scheme as getHouseTypeName: "1" to "3" map to labels, and any other value, null
		// included, leaves the result empty.
		String rentTypeName="";
		if ("1".equals(rentType)) {
			rentTypeName="整套房子-公寓";
		}else if ("2".equals(rentType)) {
			rentTypeName="独立房间";
		}else if ("3".equals(rentType)) {
			rentTypeName="合租房间";
		}
		
		return rentTypeName;	
	}
}
