/*
 * Holds one broker service entry for a house and turns its integer state code into a status label
 * or an employed flag.
 */
package com.quavozo.app.api.impl.entity;

import java.io.Serializable;

public class BrokerEntry implements Serializable{
	
	public String    agentId;
	public String    houseId;
	public String 	 logoUrl;
	public String    reason;
	public String    rowNum;
	public String    title;
	public String    serviceId;
	public String    mobile;
	public String    price;
	public int    state;
	public long  createTime;
	public int isCanReturn;
	public int    workTime;
	public String userName;
	public String sex;
	public String age;
	public int    avgScore;
	public String hasComplaint;
	public String hasComment;
	public String agentState;
	public String isOwner;
	
	/**
	 * True only for state 12 (0x000C), a code that getStateStr has no label for, so getStateStr
	 * returns an empty string in that case.
	 */
	public boolean employState() {
		return state == 0x000C;
	}
	

	
	/**
	 * Several codes share one label: 2 and 3; 4, 5 and 11; 9 and 10. Any code not listed gives an
	 * empty string.
	 */
	public String getStateStr(){
	    String stateStr = "";
	    if (state == 0) {
			stateStr = "未支付";
		}else if (state == 1) {
			stateStr = "服务中";
		}else if (state == 2 || state == 3) {
			stateStr = "申请退款中";
		}else if (state == 4 || state == 5 || state == 11) {
			stateStr = "已退款";
		}else if (state == 6) {
			stateStr = "退款失败";
		}else if (state == 7) {
			stateStr = "经纪人申请收款";
		}else if (state == 8) {
			stateStr = "已拒绝付款，等待审核";
		}else if (state == 9 || state == 10) {
			stateStr = "服务完成";
		}
	    return stateStr;
	}
	
	
	

	@Override
	public String toString() {
		return "BrokerEntry [agentId=" + agentId + ", reason=" + reason + ", rowNum=" + rowNum + ", userName=" + userName + ", state=" + state + ", sex="
				+ sex + ", age=" + age + ", createTime=" + createTime + ", logoUrl=" + logoUrl + "]";
	}

}
