/*
 * Holds one short-rent booking and turns its numeric orderStatus into a display label. The booked
 * house is embedded as a full ShortRentHouse object, next to its houseId string.
 */
package com.quavozo.app.api.impl.entity;

import java.io.Serializable;

public class ShortRentMyOrderEntity implements Serializable {

	public String orderId; // 订单ID
	public String houseId; // 房源ID
	/**
	 * Serializing an order pulls this whole ShortRentHouse in with it.
	 */
	public ShortRentHouse houseInfo;
	public String title; // 标题
	public String createTime;  // 下单时间 
	public String startTime; // 入住时间 
	public String endTime; // 离店时间 
	public String peopleNum; // 入住人数
	public String mobile; // 联系方式
	public String money; // 订单金额 
	public int orderStatus; // 订单状态，0：未支付，1：已支付,订房成功，2：入住中，3：订单已取消，4：住房已完成，5：支付成功，订房失败
	public String pictureUrl; // 首图
	public String peopleCertNum; // 押金证件号
	
	/**
	 * A switch over orderStatus 0 to 5. Any other value, negatives included, reaches the default
	 * and yields an empty string. Example: 3 gives 订单已取消.
	 */
	public String getOrderStatusName(){
		String orderStatusName="";
		switch (orderStatus) {
		case 0:
			orderStatusName="未支付";
			break;
		case 1:
			orderStatusName="已支付,订房成功";
			break;
		case 2:
			orderStatusName="入住中";
			break;
		case 3:
			orderStatusName="订单已取消";
			break;
		case 4:
			orderStatusName="住房已完成";
			break;
		case 5:
			orderStatusName="支付成功，订房失败";
			break;
		default:
			break;
		}
		
		return orderStatusName;
	}
}
